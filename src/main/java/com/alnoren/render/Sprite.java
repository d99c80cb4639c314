/*
 * Draws one frame of a sprite sheet as a textured quad. Construction uploads the bitmap as a
 * texture, builds a quad one frame in size with UVs covering the first frame, and then recycles
 * the bitmap. Each draw builds a model matrix from a screen position whose y runs down from
 * GameConfig.screenBase, multiplies it by Projection.projectionMatrix, and moves the texture
 * matrix to the requested column and row, mirrored after setFlipped(true).
 */
package com.alnoren.render;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Sprite extends SpriteBase {
  /**
   * Frame size in pixels; the quad size and the sheet's column and row counts come from it.
   */
  protected int tileWidth;
  protected int tileHeight;
  float frameU, frameV;

  public Sprite(Bitmap bitmap, int frameWidth, int frameHeight) {
    super(bitmap);
    initFrame(frameWidth, frameHeight);
  }

  @Override
  protected void onSetup() {
  }

  public Sprite(String imageName, int frameWidth, int frameHeight) {
    this(GameUtils.loadImage(imageName), frameWidth, frameHeight);
  }

  /**
   * The scale stays set after this call, so later drawAt and drawOffset calls keep using it.
   */
  public void drawScaled(float x, float y, int cols, int rows, float scaleX) {
    scale = scaleX;
    drawOffset(x, y, cols, rows);
  }

  public void drawOffset(float x, float y, int cols, int rows) {
    prepare();
    Matrix.setIdentityM(modelMatrix, 0);
    // Centres the quad on x,y: a 32-pixel frame at scale 2 is 64 wide and moves 32 left, and the y
    // term drops it by half its scaled height; tileWidth / 2 is integer division.
    Matrix.translateM(modelMatrix, 0, x - (tileWidth / 2 * scale), GameConfig.screenBase - y + ((tileHeight / 2) - tileHeight) * scale, 0);
    Matrix.scaleM(modelMatrix, 0, scale, scale, 0);
    Matrix.multiplyMM(mvpMatrix, 0, Projection.projectionMatrix, 0, modelMatrix, 0);
    applyFlip(cols, rows);
    drawQuad();
  }

  /**
   * The order matters: the texture upload and the bitmap size reads must come before the recycle,
   * and bitmapWidth must be set before initTexCoords divides by it.
   */
  protected void initFrame(int frameWidth, int frameHeight) {
    this.tileWidth = frameWidth;
    this.tileHeight = frameHeight;

    textureId = GameUtils.uploadTexture(bitmap);
    bitmapWidth = bitmap.getWidth();
    bitmapHeight = bitmap.getHeight();
    initBuffers();
    initTexCoords();
    initTexture();
    Matrix.setIdentityM(texMatrix, 0);
    bitmap.recycle();
  }

  @Override
  public void setPosition(float x, float y) {
    // Anchors x at the frame centre, using the integer half of tileWidth; y is kept as given.
    posX = x - (tileWidth / 2);
    posY = y;
  }

  public void drawAt(float x, float y, int column, int row) {
    prepare();
    Matrix.setIdentityM(modelMatrix, 0);
    // Here x,y is the top-left corner, with y measured down from screenBase; the tileHeight offset
    // is not scaled.
    Matrix.translateM(modelMatrix, 0, x, GameConfig.screenBase - y - tileHeight, 0);
    Matrix.scaleM(modelMatrix, 0, scale, scale, 0);
    Matrix.multiplyMM(mvpMatrix, 0, Projection.projectionMatrix, 0, modelMatrix, 0);
    applyFlip(column, row);
    drawQuad();
  }

  public void setFlipped(boolean flipped) {
    direction = flipped ? -1 : 1;
  }

  protected void applyFlip(int column, int row) {
    Matrix.setIdentityM(texMatrix, 0);
    // A direction of -1 mirrors the frame horizontally
    switch (direction) {
      default:
        // Column 3 of an 8-column sheet shifts u by 0.375.
        Matrix.translateM(texMatrix, 0, (frameU * column), frameV * row, 0);
        break;
      case -1:
        Matrix.scaleM(texMatrix, 0, -1f, 1, 1);
        // The scale gives u' = frameU*column + frameU - u, so column 3 of an 8-column sheet maps u
        // 0 to 0.5 and u 0.125 to 0.375: the same frame, read right to left.
        Matrix.translateM(texMatrix, 0, -(frameU * column + frameU), frameV * row, 0);
        break;
    }
  }

  @Override
  public void initBuffers() {
    // Vertex positions in pixel-space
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

  @Override
  public void initTexCoords() {
    // A half-texel inset keeps linear filtering from sampling the neighbouring frame.
    float epsilonU = 0.5f / bitmapWidth;
    float epsilonV = 0.5f / bitmapHeight;

    // A frame wider than the bitmap gives 0 columns and an infinite frameU.
    int columns = bitmapWidth / tileWidth;
    int rows = bitmapHeight / tileHeight;
    frameU = 1f / columns;
    frameV = 1f / rows;

    // The top vertices get v near 0, where the bitmap's first row lies, so the frame shows
    // upright.
    float[] uvs = {
        0f + epsilonU, frameV - epsilonV,
        frameU - epsilonU, frameV - epsilonV,
        0f + epsilonU, 0f + epsilonV,
        frameU - epsilonU, 0f + epsilonV
    };

    ByteBuffer tbb = ByteBuffer.allocateDirect(uvs.length * 4);
    tbb.order(ByteOrder.nativeOrder());
    texCoordBuffer = tbb.asFloatBuffer();
    texCoordBuffer.put(uvs);
    texCoordBuffer.position(0);
  }

}
