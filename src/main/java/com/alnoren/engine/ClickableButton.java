package com.alnoren.engine;

import com.alnoren.render.SpriteBase;
import com.alnoren.tibbylite.GameUtils;

/**
 * A button centred on (x, y), w by h pixels. Kinds: 0 map tiles, 1 icons, 2 navigation, all
 * drawn from a sprite; 3 a text label (Yes/No). A tap inside it calls the listener's
 * onButtonClick with the id the screen gave it in addButton.
 */
public class ClickableButton {

	public int x, y, width, height, kind, id;
	public boolean enabled;
	/** Opacity the settings toggles set to 0; the icon is drawn whatever its value. */
	public float alpha = 1f;
	private SpriteBase sprite;
	private String label;
	private Screen listener;

	/**
	 * @param enabled 1 if the button starts enabled
	 */
	public ClickableButton(int x, int y, int width, int height, int kind, SpriteBase sprite, int enabled, Screen listener) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.kind = kind;
		this.sprite = sprite;
		this.enabled = enabled == 1;
		this.listener = listener;
	}

	public ClickableButton(int x, int y, int width, int height, int kind, String label, int enabled, Screen listener) {
		this(x, y, width, height, kind, (SpriteBase) null, enabled, listener);
		this.label = label;
	}

	public void setSprite(SpriteBase sprite) {
		this.sprite = sprite;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether an enabled button covers the point. */
	public boolean contains(float tx, float ty) {
		return enabled && Math.abs(tx - x) <= width / 2 && Math.abs(ty - y) <= height / 2;
	}

	public void click() {
		listener.onButtonClick(id);
	}

	public void draw() {
		if (kind == 3) {
			// Medium font, 40 px high, centred on the button
			GameUtils.drawText(label, x, y - 20, 1, 1);
		} else {
			sprite.drawCentered(x, y);
		}
	}
}
