/*
 * Builds light-yellow balloon hints that hold a word-wrapped text area and flat, link-style
 * buttons. initHint builds the panel. showHint wraps it in a single BalloonTip attached to a
 * component. createHintSequence adds a "Next" button, and initSequence wires it to run one
 * Runnable per step. The steps work through the shared hint field, which setHint fills.
 * initSequence shows it right after running the first step, so that step must have called setHint.
 * Turning hints off in the parent stops a running sequence at the next click, and the cancel
 * button closes whichever balloon the hint field holds.
 */
package rensaza;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.utils.TimingUtils;

/**
 * To use:
 * 1.  create a HintSequence with createHintSequence, passing the top level Frame as an argument
 * 2.  supply to initSequence an array of Runnables, one per hint step
 */
public class HintSequence
    {
    private final FrameRensaza parent;

    private HintSequence(FrameRensaza parent)
	{
	this.parent = parent;
	}
    
    public static HintSequence createHintSequence(FrameRensaza parent)
	{
	HintSequence hintSequence = new HintSequence(parent);
	// Passing true adds the Next button to the panel.
	hintSequence.initHint(true);
	return hintSequence;
	}
 
    public static BalloonTip showHint(FrameRensaza parent, JComponent attachComponent, String text, boolean left)
	{
	// A single hint gets no Next button, and its cancel button appears only when a parent is
	// given.
	HintSequence sequence = new HintSequence(parent);
	sequence.initHint(false);
	sequence.setHintText(text);
	BalloonTip hint;
	// The two branches differ only in placement. A left hint points from the component's east
	// side, and a right hint points from its west side. Both use the component's width as
	// horizontal offset and 10 as vertical offset.
	if (left)
	    hint = new BalloonTip(attachComponent, sequence.getHintComponent(), 
		chartHintStyle,
		BalloonTip.Orientation.LEFT_ABOVE, 
		BalloonTip.AttachLocation.EAST, 
		attachComponent.getSize().width, 
		10, true);
	else
	    hint = new BalloonTip(attachComponent, sequence.getHintComponent(), 
		chartHintStyle,
		BalloonTip.Orientation.RIGHT_ABOVE, 
		BalloonTip.AttachLocation.WEST, 
		attachComponent.getSize().width, 
		10, true);
	// The balloon is stored so that hideHint and the cancel button can close it later.
	sequence.setHint(hint);
	hint.setVisible(true);
	return hint;
	}
    
    public static void showTimedBalloon(JComponent attachComponent, String text, 
	BalloonTip.Orientation orientation, BalloonTip.AttachLocation attachLocation)
	{
	BalloonTip bTip = new BalloonTip(attachComponent,
	    new JLabel(text), 
	    HintSequence.chartHintStyle,
	    orientation,
	    attachLocation,
	    0, 20, false);
	// The balloon holds only a plain label, shows at once, and is closed by TimingUtils after 5000
	// ms.
	TimingUtils.showTimedBalloon(bTip, 5000);
	}
    
    private final JPanel hintPanel = new JPanel();
    private final JTextArea hintLabel = new JTextArea("Hint here");
    private final JButton cancelHintButton = new JButton("Turn off hints");
    private final JButton nextHintButton = new JButton("Next >>");
    private final JButton linkButton = new JButton("");
    /**
     * Stays null until setHint is called; the cancel button, hideHint and the Next listener act on
     * whichever balloon it holds at the moment they run.
     */
    private BalloonTip hint;
    
    public void hideHint()
	{
	if (hint != null)
	    hint.closeBalloon();		
	}
    
    private void initHint(boolean sequence)
	{
	hintPanel.setLayout(new BoxLayout(hintPanel, BoxLayout.PAGE_AXIS));
	hintPanel.setOpaque(false);
	hintLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
	hintLabel.setEditable(false);
	hintLabel.setLineWrap(true);
	hintLabel.setWrapStyleWord(true);
	hintLabel.setColumns(20);
	// Enlarges the text area's current font by two points.
	hintLabel.setFont(hintLabel.getFont().deriveFont(hintLabel.getFont().getSize() + 2.0f));
	hintLabel.setBorder(BorderFactory.createEmptyBorder(8, 10, 10, 10));
	hintPanel.add(hintLabel);
	hintPanel.add(Box.createVerticalStrut(8));       
	// All three buttons get the flat styling, but here only the cancel and Next buttons are added
	// to the panel. The link button is added only by setFinalHint.
	for (JButton button: new JButton[] {cancelHintButton, linkButton, nextHintButton})
	    initHintButton(button);
	linkButton.setForeground(Color.BLACK);	
	// The cancel button is added only when a parent exists, because its action switches hints off
	// in the parent.
	if (parent != null)
	    {
	    cancelHintButton.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent e)
		    {
		    parent.setHints(false);
		    hideHint();	
		    }
		});
	    hintPanel.add(cancelHintButton);
	    }
	    if (sequence)
		hintPanel.add(nextHintButton);	
	}
    
    public void setHintText(String text)
	{
	hintLabel.setText(text);
	}
    
    public JComponent getHintComponent()
	{
	return hintPanel;
	}
    
    public void setHint(BalloonTip hint)
	{
	this.hint = hint;
	}
    
    /**
     * Replaces the Next button for the last step. When text is given, the link button is inserted
     * at index 2, directly after the text area and strut, ahead of the cancel button. A listener
     * is added on every call that passes one.
     */
    public void setFinalHint(String linkButtonText, ActionListener linkButtonActionListener)
	{
	hintPanel.remove(nextHintButton);
	if (linkButtonText != null)
	    {
	    if (linkButtonActionListener != null)
		linkButton.addActionListener(linkButtonActionListener);
	    linkButton.setText(linkButtonText);
	    hintPanel.add(linkButton, 2);
	    }
	}
    
    /**
     * Shared by all three buttons: the text turns blue on hover and returns on exit to the grey
     * that initHintButton set for that button.
     */
    private final MouseListener buttonMouseRolloverListener = 
	new MouseAdapter()
	{
	final Color buttonRolloverForeground = new Color(51, 102, 204);
		
	@Override
	public void mouseEntered(MouseEvent e) 
	    {
	    JButton button = (JButton) e.getComponent();
	    button.setForeground(buttonRolloverForeground);
	    }

	@Override
	public void mouseExited(MouseEvent e) 
	    {
	    JButton button = (JButton) e.getComponent();
	    button.setForeground(button == cancelHintButton? Color.LIGHT_GRAY : Color.DARK_GRAY);
	    }
	};

    private void initHintButton(JButton button)
	{
	button.setBorderPainted(false);
	button.setOpaque(false);
	button.setContentAreaFilled(false);
	button.setAlignmentX(Component.LEFT_ALIGNMENT);
	
	// Cancel button in regular font, all others in bold
	if (button != cancelHintButton)
	    button.setFont(button.getFont().deriveFont(Font.BOLD));
	
	button.setForeground(button == cancelHintButton? Color.LIGHT_GRAY : Color.DARK_GRAY);
	button.addMouseListener(buttonMouseRolloverListener);
	}
    
    /**
     * The counter n starts at 1 because steps[0] runs directly at the end of this method. With
     * three steps, the first shows immediately, and the first two clicks run steps[1] and steps[2]
     * while n rises to 3. The third click only closes the balloon.
     */
    public void initSequence(final Runnable[] steps)
	{
	nextHintButton.addActionListener(new ActionListener()
	    {
	    int n = 1;

	    @Override
	    public void actionPerformed(ActionEvent e)
		{
		if (n < steps.length)
		    {
		    // If the user has turned off hints, then try to close down the sequence
		    if (!parent.showHints())
			{
			hideHint();
			return;
			}
		    if (hint != null)
			hint.closeBalloon();
		    // If a step throws, its balloon is closed and this listener is detached, so further
		    // Next clicks do nothing.
		    try
			{
			steps[n].run();
			}
		    catch (Exception re)
			{
			re.printStackTrace();
			hint.closeBalloon();
			nextHintButton.removeActionListener(this);        
			return;			
			}
		    hint.setVisible(true);
		    n++;
		    }
		else
		    {
		    hint.closeBalloon();
		    }
		}
	    });
	steps[0].run();
	hint.setVisible(true);
	}
    
    /**
     * Light-yellow edged style with a black border. getBorderInsets adds 5 pixels on every side,
     * plus the style's verticalOffset on the side where the tail is drawn: the top when flipY is
     * set, otherwise the bottom.
     */
    static public BalloonTipStyle chartHintStyle = new EdgedBalloonStyle(new Color(255, 255, 204), Color.BLACK)
	{
	private final int in = 5;
		
	@Override
	public Insets getBorderInsets(Component c)
	    {
	    if (flipY)
		return new Insets(verticalOffset + in, in, in, in); 
	    return new Insets(in, in, verticalOffset + in, in);
	    }
	};
    }
