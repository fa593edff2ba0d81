/*
 * A tabbed pane of well panels, kept sorted by well name and then by well code. Closing a tab
 * unhooks the panel from its well's and interpretations' observer lists, removes its chart and
 * overlay server, and terminates it. removeWell finds a tab by well ID and closes it through
 * removeTabAt.
 */
package rensaza;

import java.util.Iterator;

import javax.swing.JOptionPane;

import rensaza.uiutil.SBTabbedPane;

import model2_1.Well;
import model2_1.WellInterp;

public class JTabbedPaneWell extends SBTabbedPane {

  void insertTab(JPanelWell wellPanel, boolean isLogging) {

    //tabs are kept sorted by well name, then well code
    int index = 0;
    // Moves past every tab that does not sort after the new panel, so a panel with the same name
    // and code goes after the existing ones. Example: tabs A/1 and B/2, inserting B/1 gives index
    // 1.
    for (int i=0; i<getComponentCount(); i++) {
      JPanelWell comp = getComponentAt(i);
      if (wellPanel.getWell().getWellName().compareTo(comp.getWell().getWellName()) < 0) break;
      if (wellPanel.getWell().getWellName().compareTo(comp.getWell().getWellName()) ==0 &&         
          wellPanel.getWell().getWellCode().compareTo(comp.getWell().getWellCode()) < 0) {
        break;
      }
      index++;
    }

    // The tooltip shows the name and, on a second line, the code in brackets.
    String tabTooltip = "<html>"+wellPanel.getWell().getWellName() +"<br>(" + wellPanel.getWell().getWellCode()+")</html>";
    insertTab(wellPanel.getTabTitle(), null, wellPanel, tabTooltip, index);
    setSelectedComponent(wellPanel);

    //set the isLogging flag after the panel has been added as a tab
    wellPanel.tableModelOcc.setLogging(isLogging, wellPanel.getOccTable());
  }

  //--------------------------------------------------------------------------------------------------------
  //close tab
  @Override
  public boolean closeTabAt(int index, boolean force) {

    // The last remaining tab is kept unless force is set, and the user is warned.
    if (getTabCount()==1 && ! force) {
      JOptionPane.showMessageDialog(null, "Cannot remove - there is only one well tab.", "Close Well", JOptionPane.WARNING_MESSAGE);
      return false;
    }

    JPanelWell wellPanel = getComponentAt(index);
    wellPanel.removeChart();
    wellPanel.closeOverlayServer();
    // Unregistering the panel from the well and each interpretation stops model updates from
    // reaching a closed panel.
    wellPanel.well.deleteObserver(wellPanel);
    Iterator<WellInterp> interpIterator = wellPanel.well.getInterpIterator();
    while (interpIterator.hasNext()) {
      WellInterp interp = interpIterator.next();
      interp.deleteObserver(wellPanel);
      interp.deleteObserver(wellPanel.jPanelInterpretations);
    }
    wellPanel.terminate();
    remove(wellPanel);
    
    //if it needed changing to a different well, it's the responsibility of the calling code
    return true;
  }

  public boolean removeWell(Well well) {
    
    int indexOfWell = -1;
    for (int i=0; i<getTabCount(); i++) {
      JPanelWell wellPanel = getComponentAt(i);
      // Wells are matched by ID, not by object identity; if none matches, nothing is removed and
      // false is returned.
      if (wellPanel.getWell().getWellID() == well.getWellID()) {
        indexOfWell = i;
        break;
      }
    }
    
    if (indexOfWell > -1) {
      removeTabAt(indexOfWell);
      return true;
    }
    return false;
  }

  //JPanelWell rather than Component is returned.
  @Override
  public JPanelWell getComponentAt(int index) {
    // The cast assumes every tab component is a JPanelWell.
    return (JPanelWell)super.getComponentAt(index);
  } 

}
