/*
 * A shop tile: a box background loaded once and shared by all instances, with a per-item label
 * drawn centred across it, 60 pixels below its top.
 */
package com.alnoren.tibbylite;

import android.graphics.Rect;

import com.alnoren.render.SpriteBase;

public class ShopBox
{
    public boolean purchased;
    public boolean selected;
    public boolean enabled;
    public float labelX;
    public float labelY;
    public Rect bounds;
    public SpriteBase labelImage;
    public static SpriteBase shopBoxImage;
    
    public ShopBox(final String imagePath) {
        if (ShopBox.shopBoxImage == null) {
            ShopBox.shopBoxImage = new SpriteBase("shop/shop_box.png");
        }
        this.labelImage = new SpriteBase(imagePath);
    }
    
    public void draw(final int x, final int y, final float scale) {
        // At scale 1 this gives x + 80 and y + 128; only labelX positions the label.
        this.labelX = x + 160.0f * scale / 2.0f;
        this.labelY = y + 256.0f * scale / 2.0f;
        ShopBox.shopBoxImage.drawScaled(x, y, scale);
        this.labelImage.drawCentered(this.labelX, y + 60.0f);
    }
}
