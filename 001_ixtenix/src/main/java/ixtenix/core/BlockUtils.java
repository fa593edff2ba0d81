package ixtenix.core;

import java.util.ArrayList;
import java.util.List;

import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;

import util.NumberUtils;

/**
 * Functions to set the block datum offsets...
 */
class BlockUtils {
    private BlockUtils() {}
    
    /**
     * Chooses one strategy: correlation datum lines if any correlation has one, else a shared age
     * scale, else the chart's default depth datum.
     */
    static void setBlockDatumOffsets(List<ChartBlock> blocks, 
            List<Correlation> correlations, ChartProperties cp) 
    {
        if (blocks.isEmpty()) {
            return;
        }
        // First see if we have any datum offsets. If so, use them
        ArrayList<CorrelationLine> datum = new ArrayList<CorrelationLine>();
        for (Correlation c : correlations) {
            if (c.hasDatum()) {
                // Primary and secondary are added as a pair, so datum.get(1) is always valid when
                // the list is non-empty, though the secondary may be null.
                datum.add(c.getDatumPrimary());
                datum.add(c.getDatumSecondary());
            }
        }
        
        if (!datum.isEmpty()) {
            // We have at least one correlation line -- offsets are determined
            // based on where the first datum line maps onto each panel
            setDatumOffsetsByCorrelation(blocks, datum);
        } else if (setDatumOffsetsByAge(blocks)) {
            ; // offsets all set
        } else {
            // use the default chart datum
            setDefaultChartDatumOffset(blocks, cp.getChartDatum());
        }
    }
    private static void setDatumOffsetsByCorrelation(List<ChartBlock> blocks, 
        List<CorrelationLine> datum) 
    {
        Float[] offsets = new Float[blocks.size()];
        // Determine the first datum line position in each panel
        for (int i = 0; i < blocks.size(); i++) {
            // Only the first correlation's lines are used; later ones are collected but ignored.
            offsets[i] = blocks.get(i).getYPos(datum.get(0)); // may be null
        }

        // If there were any nulls in the array, check if there is a second datum line.
        // If so, use that for any offsets that are still null
        if (datum.get(1) != null) {
            boolean hasNulls = false;
            for (Float offset : offsets) {
                if (offset == null) {
                    hasNulls = true;
                    break;
                }
            }

            if (hasNulls) {
                Float[] offsets2 = new Float[blocks.size()];
                for (int i = 0; i < blocks.size(); i++) {
                    offsets2[i] = blocks.get(i).getYPos(datum.get(1));
                }
                // determine which blocks have numeric values in both arrays
                ArrayList<ChartBlock> blocksWithBoth = new ArrayList<ChartBlock>();
                for (int i = 0; i < offsets2.length; i++) {
                    if (offsets[i] != null && offsets2[i] != null) {
                        blocksWithBoth.add(blocks.get(i));
                    }
                }
                
                // If only one block has both numeric values, use that as the base
                ChartBlock theChosenOne = null;
                // A single base block is needed to translate second-line positions into first-line
                // terms; with several candidates, exactly one scheme block breaks the tie,
                // otherwise there is no base.
                if (blocksWithBoth.size() != 1) {
                    // if there is exactly one scheme block with values in both arrays,
                    // use that as the base
                    for (ChartBlock cb : blocksWithBoth) {
                        if (cb instanceof SchemeBlock) {
                            if (theChosenOne == null) {
                                theChosenOne = cb;
                            } else {
                                theChosenOne = null;
                                break;
                            }
                        }
                    }                        
                } else {
                    theChosenOne = blocksWithBoth.get(0);
                }

                if (theChosenOne != null) {
                    // Set the datum for this block, then position the datum for the other blocks
                    // accordingly
                    int index = blocks.indexOf(theChosenOne);
                    // Spacing between the two datum lines in the base block, assumed to hold for
                    // all blocks. E.g. base at 100 and 140 gives 40, so a block with only the
                    // second line at 260 gets 220.
                    float offsetDiff = offsets2[index] - offsets[index];
                    for (int i = 0; i < offsets2.length; i++) {
                        if (offsets[i] == null && offsets2[i] != null) {
                            offsets[i] = offsets2[i] - offsetDiff;
                        }
                    }
                } else {
                    // Simply overwrite any null offsets with the ones from the second datum line
                    for (int i = 0; i < offsets2.length; i++) {
                        if (offsets[i] == null && offsets2[i] != null) {
                            // Without a base the two lines are treated as the same level, which
                            // can misalign blocks.
                            offsets[i] = offsets2[i];
                        }
                    }
                }
            }
        }
        
        // OK, now fill in the datum offsets for the blocks...
        setOffsets(blocks, offsets);
    }

    private static boolean setDatumOffsetsByAge(List<ChartBlock> blocks) {
        boolean allAge = true;
        float[] scales = new float[blocks.size()];
        for (int i = 0; i < blocks.size(); i++) {
            ChartBlock block = blocks.get(i);
            // Offsets are reset first, so a false return still leaves every block at 0.
            block.setDatumOffset(0);
            allAge = allAge && (block.getProp().getScaleType() == BlockProperties.ScaleType.AGE);
            scales[i] = block.getProp().getScale(block.getProp().getLongestSection());
        }
        // Relative age offsets only make sense if every block uses the age scale at the same scale
        // factor.
        if (allAge && NumberUtils.allEqual(scales)) {
            // OK, all blocks have the same age scale -- we can set the
            // datum offsets relative to each other
            Float minAge = null;
            for (ChartBlock block : blocks) {
                float blockMinAge = block.getProp().getMin();
                if (minAge == null || blockMinAge < minAge) {
                    minAge = blockMinAge;
                }
            }

            // offset each block by the distance from its minimum age to the age of the youngest block
            for (ChartBlock block : blocks) {
                // E.g. youngest minimum 10 and a block minimum 25: the block shifts by the scaled
                // distance of 15.
                block.setDatumOffset(block.scaleValue(block.getProp().getMin(), BlockProperties.ScaleType.AGE) -
                    block.scaleValue(minAge, BlockProperties.ScaleType.AGE));
            }
            return true;
        }
        return false;
    }
    
    private static void setDefaultChartDatumOffset(List<ChartBlock> blocks, ChartProperties.ChartDatum datum) {
        if (datum == ChartProperties.ChartDatum.NONE) {
            return;
        }
        Float[] offsets = new Float[blocks.size()];
        for (int i = 0; i < blocks.size(); i++) {
            ChartBlock block = blocks.get(i);
            // Blocks with no single well keep a null offset, which setOffsets turns into 0.
            if (block.getWell() == null || block.getWells().size() > 1) {
                // skip blocks without a well or referring to multiple wells
                continue;
            }
            float offset = 0;
            switch (datum) {
            case SB:
                offset = block.getWell().getHeader().getSBDepth();
                break;
            case SL:
                offset = block.getWell().getHeader().getSLDepth();
                break;
            case RT:
                offset = block.getWell().getHeader().getRTDepth();
                break;
            }
            offsets[i] = block.scaleValue(offset, BlockProperties.ScaleType.MD);
        }
        setOffsets(blocks, offsets);
    }
    private static void setOffsets(List<ChartBlock> blocks, Float[] offsets) {
        float maxOffset = Float.NEGATIVE_INFINITY;
        float minOffset = Float.POSITIVE_INFINITY;
        for (Float offset : offsets) {
            if (offset != null) {
                if (offset > maxOffset) {
                    maxOffset = offset;
                }
                if (offset < minOffset) {
                    minOffset = offset;
                }
            }
        }
        // Shifts all offsets so the smallest is 0; e.g. offsets -20 and 30 become 0 and 50 with
        // max 50.
        if (minOffset < 0) {
            // Get rid of negative offsets to make things more intuitive if we have depth offset
            // up the chart (i.e., negative offsets)
            for (int i = 0; i < offsets.length; i++) {
                if (offsets[i] != null) {
                    offsets[i] += Math.abs(minOffset);
                }
            }
            maxOffset -= minOffset;
        }
        // OK, now fill in the datum offsets for the blocks...
        for (int i = 0; i < blocks.size(); i++) {
            if (offsets[i] != null) {
                // The block with the largest offset gets 0 and others are pushed down by their
                // distance from it; e.g. offsets 0 and 50 give datum offsets 50 and 0. If every
                // offset is null, all blocks get 0.
                blocks.get(i).setDatumOffset(maxOffset - offsets[i]);
            } else {
                blocks.get(i).setDatumOffset(0);
            }
        }
    }
    
}
