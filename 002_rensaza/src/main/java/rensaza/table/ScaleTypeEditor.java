/*
 * Enum combo cell editor for ScaleType whose choices are restricted to those that suit a chart
 * block. setScales clears the combo and walks every ScaleType in declaration order, adding only
 * the types allowed for the block's type. Enum values not named in the switch are never added.
 */
package rensaza.table;

import javax.swing.JComboBox;

import ixtenix.core.BlockProperties;
import ixtenix.core.BlockType;
import ixtenix.core.ChartBlock;

public class ScaleTypeEditor extends EnumEditor {

    public ScaleTypeEditor(JComboBox combo) {
        super(combo, BlockProperties.ScaleType.class, null);
    }

    public void setScales(ChartBlock block) {
        JComboBox combo = (JComboBox) editorComponent;
        combo.removeAllItems();

        for (BlockProperties.ScaleType scaleType : BlockProperties.ScaleType.values()) {
            //display types appropriate to the chart
            switch (scaleType) {
                // MD is always offered for WELL. For SCHEME it is offered only when there is a
                // well, or an interpretation with a LOC. Every other block type skips it through
                // continue.
                case MD:
                    switch (block.getBlockType()) {
                        case SCHEME:
                            //skip when there is neither a well nor an interpretation with a LOC
                            if (block.getWell() == null && (block.getInterp() == null || block.getInterp().getLOC() == null)) {
                                continue;
                            }
                            break;
                        case WELL:
                            break;
                        default:
                            continue;
                    }
                    combo.addItem(scaleType);
                    break;
                // TVD is offered for every non-SCHEME block, AGE always, SUBSIDENCE only for
                // PROJECT, and TWT only for WELL. A WELL block therefore gets MD, TVD, AGE and
                // TWT. A SCHEME block with no well and no LOC gets only AGE.
                case TVD:
                    if (block.getBlockType() != BlockType.SCHEME) {
                        combo.addItem(scaleType);
                    }
                    break;
                case AGE:
                    combo.addItem(scaleType);
                    break;
                case SUBSIDENCE:
                    if (block.getBlockType() == BlockType.PROJECT) {
                        combo.addItem(scaleType);
                    }
                    break;
                case TWT:
                    if (block.getBlockType() == BlockType.WELL) {
                        combo.addItem(scaleType);
                    }
            }
        }
    }
}
