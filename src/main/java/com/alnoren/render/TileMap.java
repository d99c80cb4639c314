/*
 * Renders a grid of tiles from one texture atlas, using its own GL program. Each cell holds 0 for
 * empty, n for atlas tile n-1, or a negative handle from addTile that points to a shared,
 * changeable tile value. The constructor builds one tile-sized quad, uploads the atlas, links the
 * shaders and looks up their locations, in that order. drawTiles then culls to the cells around
 * GameLevel.cameraX/Y and draws each visible cell by moving the quad with the model matrix and the
 * atlas window with the texture matrix. Tiles 18 to 30 set the shared GameConfig.tileOffset, and
 * tiles 29 to 31 react to the static zoom.
 */
package com.alnoren.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameLevel;
import com.alnoren.tibbylite.GameUtils;
import com.alnoren.tibbylite.MainActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TileMap {
  int rows, cols;
  /**
   * Indexed [col][row], as the constructor allocates it.
   */
  int[][] cells;
  public static float zoom = 1.0f;
  public static float baseOffset = 0.0f;

  int tileWidth;
  int tileHeight;
  Bitmap bitmap;
  int tilesPerRow;
  int tilesPerCol;
  float uStep;
  float vStep;

  /**
   * Backing store for handles: handle -k reads tileIds[k-1]. It starts with room for 5 entries.
   */
  int[] tileIds;
  int tileCount;

  public TileMap(MainActivity activity, int cols, int rows, Bitmap source, int tileW, int tileH) {
    this.cols = cols;
    this.rows = rows;
    this.cells = new int[this.cols][this.rows];
    this.tileWidth = tileW;
    this.tileHeight = tileH;
    this.bitmap = source;
    this.tilesPerRow = this.bitmap.getWidth() / this.tileWidth;
    this.tilesPerCol = this.bitmap.getHeight() / this.tileHeight;
    this.uStep = 1f / tilesPerRow;
    this.vStep = 1f / tilesPerCol;

    tileIds = new int[5];
    tileCount = 0;
    // Set before addTile can run, since addTile checks indexes against it.
    totalTiles = (source.getWidth() / tileW) * (source.getHeight() / tileH);

    // initRendering reads the bitmap and links the program that fetchLocations then queries, so
    // this order is required.
    initGeometry();
    initRendering();
    fetchLocations();

    this.bitmap.recycle();
    source.recycle();
    Matrix.setIdentityM(modelMatrix, 0);
    Matrix.setIdentityM(texMatrix, 0);
  }

  // Stores a tile index and returns a negative handle for it
  public int addTile(int tileIndex) {
    synchronized (this) {
      if (tileIndex < 0 || tileIndex > totalTiles) throw new IndexOutOfBoundsException();
      // When full, the array grows by six: the sixth call copies 5 ids into an array of 11.
      if (tileCount == tileIds.length) {
        int[] newArray = new int[tileCount + 6];
        System.arraycopy(tileIds, 0, newArray, 0, tileCount);
        tileIds = newArray;
      }
      tileIds[tileCount] = tileIndex;
      tileCount += 1;
      // The first handle is -1 and the k-th is -k; getTileAt reverses this.
      return -tileCount;
    }
  }

  /**
   * A layer is a cell value that several cells share: the handle addTile returns.
   */
  public int getLayer(int tileIndex) {
    return addTile(tileIndex);
  }

  int startCol, startRow, endCol, endRow;

  public int getCell(int col, int row) {
    return cells[col][row];
  }

  private float[] modelMatrix = new float[16];
  private float[] texMatrix = new float[16];
  private float[] mvpMatrix = new float[16];
  float posX, posY;
  int tile = 0;

  public void drawTiles() {
    // Example: with cameraX 100, tileWidth 32 and viewWidth 320, columns 2 to 13 are drawn;
    // startCol is 3 - 1 and endCol is 420 / 32 + 1, an exclusive bound. Both ends are clamped to
    // the grid below.
    startCol = ((int) (GameLevel.cameraX / tileWidth)) - 1;
    startRow = ((int) (GameLevel.cameraY / tileHeight)) - 1;
    endCol = ((int) (Math.abs(GameLevel.cameraX) + GameLevel.viewWidth) / tileWidth) + 1;
    endRow = ((int) (Math.abs(GameLevel.cameraY) + GameLevel.viewHeight) / tileHeight) + 1;
    if (startCol < 0) startCol = 0;
    if (startRow < 0) startRow = 0;
    if (endCol > cols) endCol = cols;
    if (endRow > rows) endRow = rows;

    // The sprites draw through a program of their own, so this one is selected again.
    GLES20.glUseProgram(program);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    bindAttributes();

    for (int c = startCol; c < endCol; c++) {
      // Rows run from the bottom of the screen upward, so an upper row drawn lower by its offset
      // lands over the row beneath it.
      for (int r = endRow - 1; r >= startRow; r--) {
        // A cell of 0 becomes -1 and is skipped; a handle -k becomes -k-1, always below -1.
        tile = (cells[c][r]) - 1;

        Matrix.setIdentityM(modelMatrix, 0);
        posX = (tileWidth * c) - GameLevel.cameraX;
        posY = (GameConfig.screenBase - tileHeight - (tileHeight * r)) + GameLevel.cameraY;
        if (tile <= -1) {
          // Negative values refer to tiles stored through addTile
          if (tile < -1) {
            // Handle tiles are drawn 12 px lower, with no zoom.
            modelMatrix[12] = posX;
            modelMatrix[13] = posY - 12;
            Matrix.multiplyMM(mvpMatrix, 0, Projection.projectionMatrix, 0, modelMatrix, 0);
            GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mvpMatrix, 0);
            // tile + 1 recovers the handle; getTileAt returns its stored value minus one, which is
            // the atlas index.
            tile = getTileAt(tile + 1);
            texMatrix[12] = uStep * (tile % tilesPerRow);
            texMatrix[13] = vStep * (tile / tilesPerRow);
            GLES20.glUniformMatrix4fv(uTextureMatrixLoc, 1, false, texMatrix, 0);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
          }
          continue;
        }
        // GameConfig.tileOffset is shared static state, reset for each cell. Atlas tiles 18 to 30
        // set it to 12, although 29 and 30 then take the zoom branch, which does not read it.
        GameConfig.tileOffset = 0;
        if (tile >= 18 && tile <= 30) {
            GameConfig.tileOffset = 12;
        }

        switch (tile) {
          default:
            modelMatrix[12] = posX;
            modelMatrix[13] = posY - GameConfig.tileOffset;
            break;
          case 29:
            // Example: zoom 0.5 moves the corner 16 px right and up, so the quad shrinks toward
            // the point 32 px in from its corner.
            modelMatrix[12] = posX + 32 - (zoom * 32);
            modelMatrix[13] = posY + 32 - (zoom * 32);
            Matrix.scaleM(modelMatrix, 0, zoom, zoom, 0);
            break;
          case 30:
            modelMatrix[12] = posX + 32 - (zoom * 32);
            modelMatrix[13] = posY + 32 - (zoom * 32);
            Matrix.scaleM(modelMatrix, 0, zoom, zoom, 0);
            break;
          case 31:
            // translateM on the identity puts the tile at posX and 4*zoom above posY, unscaled.
            Matrix.translateM(modelMatrix, 0, posX, posY + (4 * zoom), 0);
            break;
        }
        Matrix.multiplyMM(mvpMatrix, 0, Projection.projectionMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mvpMatrix, 0);
        // Example: with tilesPerRow 8, tile 19 is column 3, row 2, so u moves by 3*uStep and v by
        // 2*vStep.
        texMatrix[12] = uStep * (tile % (tilesPerRow));
        texMatrix[13] = vStep * (tile / (tilesPerRow));
        GLES20.glUniformMatrix4fv(uTextureMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
      }
    }
  }

  public void setCell(int col, int row, int value) {
    cells[col][row] = value;
  }

  public void setTile(int col, int row, int value) {
    setCell(col, row, value);
  }

  int totalTiles;

  /**
   * Maps handle -1 to slot 0 and -2 to slot 1, and returns the stored value minus one.
   */
  public int getTileAt(int handle) {
    synchronized (this) {
      handle = -handle - 1;
      return tileIds[handle] - 1;
    }
  }

  public void initGeometry() {
    Matrix.setIdentityM(modelMatrix, 0);

    vertices = new float[]{
        0, 0, 0,
        tileWidth, 0, 0,
        0, tileHeight, 0,
        tileWidth, tileHeight, 0
    };

    // Index order for drawing two triangles forming the quad
    indices = new short[]{
        0, 1, 2,
        2, 3, 1
    };

    ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
    vbb.order(ByteOrder.nativeOrder());
    vertexBuffer = vbb.asFloatBuffer();
    vertexBuffer.put(vertices);
    vertexBuffer.position(0);

    ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
    ibb.order(ByteOrder.nativeOrder());
    indexBuffer = ibb.asShortBuffer();
    indexBuffer.put(indices);
    indexBuffer.position(0);
  }

  private int uMatrixLoc, uTextureUnitLoc, aPositionLoc, aTexCoordLoc;
  private int uTextureMatrixLoc;
  private int textureId;
  private float[] vertices;
  private short[] indices;
  private float[] texCoords;
  private FloatBuffer vertexBuffer;
  private FloatBuffer texCoordBuffer;
  private ShortBuffer indexBuffer;
  private int vertexShader, fragmentShader, program;

  /**
   * Changes what every cell holding this handle draws from the next drawTiles on. The value is
   * stored as given, and getTileAt reads it back one lower.
   */
  public void setTileAt(int handle, int t) {
    tileIds[-handle - 1] = t;
  }

  public void initRendering() {

    // A half-texel inset keeps linear filtering from sampling the neighbouring atlas tile.
    float epsilonU = 0.5f / bitmap.getWidth();
    float epsilonV = 0.5f / bitmap.getHeight();
    // These UVs frame atlas tile 0 only; the vertex shader moves them to the wanted tile.
    texCoords = new float[]{
        0f + epsilonU, (1f / tilesPerCol) - epsilonV,
        (1f / tilesPerRow) - epsilonU, (1f / tilesPerCol) - epsilonV,
        0f + epsilonU, 0f + epsilonV, (1f / tilesPerRow) - epsilonU, 0f + epsilonV
    };

    ByteBuffer tbb = ByteBuffer.allocateDirect(texCoords.length * 4);
    tbb.order(ByteOrder.nativeOrder());
    texCoordBuffer = tbb.asFloatBuffer();
    texCoordBuffer.put(texCoords);
    texCoordBuffer.position(0);

    int[] textureIds = new int[1];
    GLES20.glGenTextures(1, textureIds, 0);
    textureId = textureIds[0];

    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    // The upload must happen while the bitmap is still valid, before the recycle.
    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    bitmap.recycle();

    // The texture matrix's translation moves the fixed tile-0 coordinates onto any atlas tile, so
    // one UV buffer serves every tile.
    final String vertexShaderSource =
        " attribute vec4 a_position;" +
            "\tattribute vec2 a_texture_position;" +
            "\tvarying vec2 v_texture_position;" +
            "\tuniform mat4 u_matrix;" +
            "\tuniform mat4 u_texture_matrix;" +
            "\tvoid main(){" +
            "\t\tv_texture_position = (u_texture_matrix * vec4(a_texture_position, 0.0, 1.0)).xy;" +
            "\t\tgl_Position = u_matrix * a_position;" +
            "\t} ";

    vertexShader = GameUtils.createShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
    final String fragmentShaderSource =
        "\tprecision mediump float;" +
            "\tvarying vec2 v_texture_position;" +
            "\tuniform sampler2D u_texture_unit;" +
            "\tvoid main(){" +
            "\t\tgl_FragColor= texture2D(u_texture_unit, v_texture_position);" +
            "\t}";

    fragmentShader = GameUtils.createShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
    program = GLES20.glCreateProgram();
    GLES20.glAttachShader(program, vertexShader);
    GLES20.glAttachShader(program, fragmentShader);
    GLES20.glLinkProgram(program);
    GLES20.glUseProgram(program);
  }

  /**
   * Valid only after initRendering has linked the program.
   */
  public void fetchLocations() {
    uMatrixLoc = GLES20.glGetUniformLocation(program, "u_matrix");
    uTextureUnitLoc = GLES20.glGetUniformLocation(program, "u_texture_unit");
    aPositionLoc = GLES20.glGetAttribLocation(program, "a_position");
    aTexCoordLoc = GLES20.glGetAttribLocation(program, "a_texture_position");
    uTextureMatrixLoc = GLES20.glGetUniformLocation(program, "u_texture_matrix");
  }

  public void bindAttributes() {
    // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
    // first.
    vertexBuffer.position(0);
    GLES20.glVertexAttribPointer(aPositionLoc, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    GLES20.glEnableVertexAttribArray(aPositionLoc);

    GLES20.glVertexAttribPointer(aTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
    GLES20.glEnableVertexAttribArray(aTexCoordLoc);
  }
}
