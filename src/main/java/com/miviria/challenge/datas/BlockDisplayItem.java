/*
 * Decodes a watch display layout from a byte array into display blocks. The byte at offset 3 gives
 * the block count, which picks a drawable for each block's position. For block i, the byte at
 * offset 4 + i is its block index and the byte at offset 11 + i is an ordinal into
 * WatchSettingConfig.DisplayItem. The second factory builds a single block directly from a
 * drawable id and a display item.
 */
package com.miviria.challenge.datas;

import com.miviria.challenge.R;

import java.util.ArrayList;

public class BlockDisplayItem
{
    /**
     * These hold raw signed bytes from the layout; blockValue is the ordinal of displayItem.
     */
    int blockIndex;
    int blockValue;
    int displayId;
    WatchSettingConfig.DisplayItem displayItem;

    public void setBlockIndex(int index)
    {
        blockIndex = index;
    }
    public int getBlockIndex()
    {
        return blockIndex;
    }
    public void setBlockValue(int value)
    {
        blockValue = value;
    }
    public int getBlockValue()
    {
        return blockValue;
    }
    public void setDisplayId(int id)
    {
        displayId  = id;
    }
    public int getDisplayId()
    {
        return displayId;
    }
    public void setDisplayItem(WatchSettingConfig.DisplayItem item)
    {
        displayItem = item;
    }
    public WatchSettingConfig.DisplayItem getDisplayItem()
    {
        return displayItem;
    }

    /**
     * Offset of the first block-index byte. The value bytes start seven further on, so index slots
     * cover offsets 4 to 10 and value slots 11 to 17.
     */
    private final static Integer HEADER_INDEX = 4;
    private final static String TAG = BlockDisplayItem.class.getSimpleName();

    public static ArrayList<BlockDisplayItem> newInstance(byte[] values)
    {
        ArrayList<BlockDisplayItem> blocks = new ArrayList<>();

        // Arrays of three bytes or fewer give an empty list.
        if (values != null && values.length > 3) {
            // layouts with more than four blocks use the seven-block layout
            int count = values[3] + 1;
            // For example, a count byte of 4 gives 5, which becomes 7; a negative count byte
            // leaves count at zero or below, so no blocks are built.
            if (count > 4) count = 7;
            for (int i = 0; i < count; i++) {

                BlockDisplayItem block = new BlockDisplayItem();
                if (count == 1)
                    block.setDisplayId(R.drawable.ic_sp_1);
                else if (count == 2)
                {
                    if (i == 0)
                        block.setDisplayId(R.drawable.ic_sp_2_1);
                    else if (i == 1)
                        block.setDisplayId(R.drawable.ic_sp_2_2);
                }
                else if (count == 3)
                {
                    if (i == 0)
                        block.setDisplayId(R.drawable.ic_sp_3_1);
                    else if (i == 1)
                        block.setDisplayId(R.drawable.ic_sp_3_2);
                    else if (i == 2)
                        block.setDisplayId(R.drawable.ic_sp_3_3);
                }
                else if (count == 4)
                {
                    if (i == 0)
                        block.setDisplayId(R.drawable.ic_sp_4_1);
                    else if (i == 1)
                        block.setDisplayId(R.drawable.ic_sp_4_2);
                    else if (i ==2)
                        block.setDisplayId(R.drawable.ic_sp_4_3);
                    else if (i == 3)
                        block.setDisplayId(R.drawable.ic_sp_4_4);
                }
                else if (count == 7)
                {
                    if (i == 0)
                        block.setDisplayId(R.drawable.ic_sp_7_1);
                    else if (i == 1)
                        block.setDisplayId(R.drawable.ic_sp_7_2);
                    else if (i == 2)
                        block.setDisplayId(R.drawable.ic_sp_7_3);
                    else if (i == 3)
                        block.setDisplayId(R.drawable.ic_sp_7_4);
                    else if (i == 4)
                        block.setDisplayId(R.drawable.ic_sp_7_5);
                    else if (i == 5)
                        block.setDisplayId(R.drawable.ic_sp_7_6);
                    else if (i == 6)
                        block.setDisplayId(R.drawable.ic_sp_7_7);
                }
                int index = i;
                // With count 7, block 2 reads its index at offset 6 and its value at offset 13;
                // the value bytes sit at these fixed offsets whatever the count is.
                int itemIndex = HEADER_INDEX + index;
                int itemValue = HEADER_INDEX + i + 7;

                // A short array stops decoding at the first block whose bytes are missing, so
                // every later block is dropped as well.
                if (itemIndex >= values.length || itemValue >= values.length)
                    break;

                WatchSettingConfig.DisplayItem[] displayItems = WatchSettingConfig.DisplayItem.values();
                // A value outside the enum's ordinals skips only this block and throws away the
                // drawable already chosen for it, so list positions need not match layout
                // positions.
                if (values[itemValue] < 0 || values[itemValue] >= displayItems.length)
                    continue;

                block.setBlockIndex(values[itemIndex]);
                block.setBlockValue(values[itemValue]);

                block.setDisplayItem(displayItems[values[itemValue]]);

                blocks.add(block);
            }
        }
        return blocks;
    }

    /**
     * Block index and value stay at 0 for blocks built here.
     */
    public static BlockDisplayItem newInstance(int displayId, WatchSettingConfig.DisplayItem item)
    {
        BlockDisplayItem block = new BlockDisplayItem();
        block.setDisplayId(displayId);
        block.setDisplayItem(item);
        return block;
    }
}
