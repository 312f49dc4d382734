/*
 * Item type whose only shown code passes its properties upward.
 */
package com.torteren.telephone.item;

import net.minecraft.world.item.Item;

public class PhoneItem extends Item {

    public PhoneItem(Properties properties) {
        super(properties);
    }
}
