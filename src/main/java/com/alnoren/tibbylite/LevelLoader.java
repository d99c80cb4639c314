/*
 * Reads one level from a binary asset file into a tile renderer and a collision grid. The file
 * begins with a header of four two-byte pairs, the first two giving height and width. Each level's
 * cells follow, and further levels come after it. loadLevel must run before the getters, which
 * otherwise return null or zero. A failed read is only logged, and the fields keep whatever values
 * were set before the failure.
 */
package com.alnoren.tibbylite;

import android.graphics.Bitmap;
import android.util.Log;

import com.alnoren.render.TileMap;

import java.io.InputStream;

public class LevelLoader {
	
	private MainActivity activity;
	int height;
	int width;
	private byte[][] collisionMap;
	TileMap tileRenderer;

	public LevelLoader(MainActivity activity) {
		this.activity = activity;
	}
	
	public void loadLevel(int level, int levelIndex) {
	        
	        byte[] tileData = new byte[2];
	        
	            try {
	                InputStream stream = GameConfig.assets.open("images/level" + level + ".bin");
	        		Bitmap image= GameUtils.loadTileset(level);
	        		
	        		// read file header
	        		stream.read(tileData);
	                // Each dimension is the sum of its two bytes, not a 16-bit value: bytes 20 and
	                // 4 give 24.
	                height = tileData[0] + tileData[1];
	                stream.read(tileData);
	                width  = tileData[0] + tileData[1];
	                
	        		
	                // The other two header pairs are read and discarded.
	                stream.read(tileData);
	                stream.read(tileData);
	                
	        		// skip to the requested level's data
	                int count = 1;
	                while (count < levelIndex) {
						// Skips the previous level's cells, at two bytes each, plus one byte, then
						// reads that level's header. Index 1 skips nothing, and so does any index
						// below 1.
						stream.skip(height * 2  * width + 1);
						stream.read(tileData);
						height = tileData[0] + tileData[1];
						stream.read(tileData);
						width = tileData[0] + tileData[1];
	                    stream.read(tileData);
	                    stream.read(tileData);
	                	count++;
	                }

	        		// set up a byte array to hold the collision grid
	        		collisionMap =  new byte[width][height];
	        		
	        		// initialise a TileMap of this size
	        		tileRenderer = new TileMap(activity, width, height, image, 64, 64);
	                
	        		// Cells are stored row by row, each as two bytes: a tile type, then a
	        		// collision value used only for other types.
	        		for (int y=0 ; y < height; y++) {
		                for (int x=0 ; x < width; x++) {
		                    stream.read(tileData);
		                    // set the tile type in the tilerenderer to allow drawing
		                    tileRenderer.setCell(x, y, tileData[0]);
		                    // check the collision value and write to array
		                    if (tileData[0] > 0 && tileData[0] <= 6) {
		                    	collisionMap[x][y] = 1;
							} else if (tileData[0] > 0 && tileData[0] > 6 && tileData[0] <= 16) {
								collisionMap[x][y] = 127;
							} else {
								collisionMap[x][y] = tileData[1];
							}
		                    // The leftmost and rightmost columns are always solid, whatever their
		                    // tile.
		                    if (x == 0 || x == width -1) collisionMap[x][y] = 1;
						}
	        		}

	        		stream.close();
	            } catch (Exception ex) {
	            	 Log.e("Loading Level error: ", ex.getMessage());
	            }
	}

	public byte[][] getCollisionMap() {
		return collisionMap;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public TileMap getTileRenderer() {
		return tileRenderer;
	}
}
