package com.alnoren.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alnoren.tibbylite.GameConfig;
import com.alnoren.tibbylite.GameLevel;
import com.alnoren.tibbylite.GameUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A textured quad the size of its image. Positions are virtual pixels with y down; GL's y is
 * screenBase - y. Every sprite draws through one shader program, made on the GL thread by the
 * first prepare().
 */
public class SpriteBase {
  private static int program;
  private static int aPositionLoc, aTexCoordLoc, uMatrixLoc, uTextureMatrixLoc, uTextureUnitLoc;

  protected Bitmap bitmap;
  public int bitmapWidth, bitmapHeight;
  protected int textureId;
  protected FloatBuffer vertexBuffer;
  protected FloatBuffer texCoordBuffer;
  protected ShortBuffer indexBuffer;
  protected float[] vertices;
  protected short[] indices;
  protected float[] modelMatrix = new float[16];
  protected float[] mvpMatrix = new float[16];
  protected float[] texMatrix = new float[16];
  /**
   * Used by drawCentered, and by render.Sprite's frame draws.
   */
  public float scale = 1.0f;
  /**
   * -1 mirrors the image (render.Sprite.applyFlip).
   */
  public int direction = 1;
  /**
   * The world position draw() uses, top-left.
   */
  public float posX, posY;
  public boolean visible = true;

  public SpriteBase(String assetPath) {
    this(GameUtils.loadImage(assetPath));
  }

  public SpriteBase(Bitmap bitmap) {
    this.bitmap = bitmap;
    onSetup();
  }

  /**
   * Measures and uploads the image, which recycles it.
   */
  protected void onSetup() {
    bitmapWidth = bitmap.getWidth();
    bitmapHeight = bitmap.getHeight();
    textureId = GameUtils.uploadTexture(bitmap);
    initBuffers();
    initTexCoords();
    initTexture();
    Matrix.setIdentityM(texMatrix, 0);
  }

  public void initBuffers() {
    vertices = new float[]{
        0, 0, 0,
        bitmapWidth, 0, 0,
        0, bitmapHeight, 0,
        bitmapWidth, bitmapHeight, 0
    };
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

  public void initTexCoords() {
    // The bitmap's top row is v = 0, so the quad's bottom vertices take v = 1.
    float[] uvs = {
        0f, 1f,
        1f, 1f,
        0f, 0f,
        1f, 0f
    };

    ByteBuffer tbb = ByteBuffer.allocateDirect(uvs.length * 4);
    tbb.order(ByteOrder.nativeOrder());
    texCoordBuffer = tbb.asFloatBuffer();
    texCoordBuffer.put(uvs);
    texCoordBuffer.position(0);
  }

  /**
   * Clamped at the edges: GLES 2 draws images of any size (an 800 x 480 background) only so.
   */
  public void initTexture() {
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
  }

  /**
   * Selects the shared program (made here the first time), this texture and the quad's buffers.
   */
  public void prepare() {
    if (program == 0) {
      int vertexShader = GameUtils.createShader(GLES20.GL_VERTEX_SHADER,
          "attribute vec4 a_position;" +
              "attribute vec2 a_texture_position;" +
              "varying vec2 v_texture_position;" +
              "uniform mat4 u_matrix;" +
              "uniform mat4 u_texture_matrix;" +
              "void main(){" +
              "  v_texture_position = (u_texture_matrix * vec4(a_texture_position, 0.0, 1.0)).xy;" +
              "  gl_Position = u_matrix * a_position;" +
              "}");
      int fragmentShader = GameUtils.createShader(GLES20.GL_FRAGMENT_SHADER,
          "precision mediump float;" +
              "varying vec2 v_texture_position;" +
              "uniform sampler2D u_texture_unit;" +
              "void main(){" +
              "  gl_FragColor = texture2D(u_texture_unit, v_texture_position);" +
              "}");
      program = GLES20.glCreateProgram();
      GLES20.glAttachShader(program, vertexShader);
      GLES20.glAttachShader(program, fragmentShader);
      GLES20.glLinkProgram(program);
      aPositionLoc = GLES20.glGetAttribLocation(program, "a_position");
      aTexCoordLoc = GLES20.glGetAttribLocation(program, "a_texture_position");
      uMatrixLoc = GLES20.glGetUniformLocation(program, "u_matrix");
      uTextureMatrixLoc = GLES20.glGetUniformLocation(program, "u_texture_matrix");
      uTextureUnitLoc = GLES20.glGetUniformLocation(program, "u_texture_unit");
    }
    GLES20.glUseProgram(program);
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    GLES20.glUniform1i(uTextureUnitLoc, 0);

    vertexBuffer.position(0);
    GLES20.glVertexAttribPointer(aPositionLoc, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
    GLES20.glEnableVertexAttribArray(aPositionLoc);
    texCoordBuffer.position(0);
    GLES20.glVertexAttribPointer(aTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
    GLES20.glEnableVertexAttribArray(aTexCoordLoc);
  }

  /**
   * Draws the quad with mvpMatrix and texMatrix as they stand; prepare() must have run.
   */
  public void drawQuad() {
    GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mvpMatrix, 0);
    GLES20.glUniformMatrix4fv(uTextureMatrixLoc, 1, false, texMatrix, 0);
    indexBuffer.position(0);
    GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
  }

  /**
   * Draws the image at its world position (setPosition), less the camera.
   */
  public void draw() {
    drawAt(posX - GameLevel.cameraX, posY - GameLevel.cameraY);
  }

  public void setPosition(float x, float y) {
    posX = x;
    posY = y;
  }

  public int getWidth() {
    return bitmapWidth;
  }

  public int getHeight() {
    return bitmapHeight;
  }

  /**
   * Top-left corner at x, y, scaled by s about that corner.
   */
  public void drawScaled(float x, float y, float s) {
    prepare();
    Matrix.setIdentityM(modelMatrix, 0);
    Matrix.translateM(modelMatrix, 0, x, GameConfig.screenBase - y - bitmapHeight * s, 0);
    Matrix.scaleM(modelMatrix, 0, s, s, 1);
    Matrix.multiplyMM(mvpMatrix, 0, Projection.projectionMatrix, 0, modelMatrix, 0);
    drawQuad();
  }

  /**
   * Top-left corner at x, y, unscaled.
   */
  public void drawAt(float x, float y) {
    drawScaled(x, y, 1.0f);
  }

  public void draw(float x, float y) {
    drawAt(x, y);
  }

  public void drawTopLeft(float x, float y) {
    drawAt(x, y);
  }

  /**
   * Centred on x, y and scaled by scale.
   */
  public void drawCentered(float x, float y) {
    drawScaled(x - bitmapWidth * scale / 2, y - bitmapHeight * scale / 2, scale);
  }
}
