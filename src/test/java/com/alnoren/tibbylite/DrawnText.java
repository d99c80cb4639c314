package com.alnoren.tibbylite;

import java.util.ArrayList;
import java.util.List;

import com.alnoren.render.Sprite;

/**
 * Swaps the game's three fonts (ImageAssets.loadImages, run by each new menu) for ones that record
 * the text GameUtils.drawText draws, one "y:text" entry a line.
 */
public class DrawnText {
	public final List<String> lines = new ArrayList<>();
	private float lastX, lastY = -1;

	public DrawnText() {
		ImageAssets.fontSmall = font("font_small.png", 32);
		ImageAssets.fontMedium = font("font_medium.png", 32);
		ImageAssets.fontBig = font("font_big.png", 64);
	}

	private Sprite font(String file, int cell) {
		return new Sprite(GameUtils.loadImage(file), cell, cell) {
			@Override
			public void drawAt(float x, float y, int col, int row) {
				if (y != lastY || x <= lastX || lines.isEmpty()) {
					lines.add((int) y + ":");
				}
				lines.set(lines.size() - 1, lines.get(lines.size() - 1) + (char) (row * 16 + col + 32));
				lastX = x;
				lastY = y;
			}
		};
	}

	/** Clears what was recorded, runs a frame and returns the lines it drew. */
	public List<String> frame(GameDriver game) {
		lines.clear();
		lastY = -1;
		game.frames(1);
		return new ArrayList<>(lines);
	}
}
