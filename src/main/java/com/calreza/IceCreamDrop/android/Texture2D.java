/*
 * Loads a bitmap resource into one OpenGL texture and draws rectangular regions of it as textured
 * quads. The constructor decodes the bitmap, generates and binds a texture name, sets the wrap and
 * filter modes, uploads the pixels and then recycles the bitmap. draw turns a source rect into
 * texture coordinates and a destination rect into the four corners of a strip.
 */
package com.calreza.IceCreamDrop.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture2D {
	
	public int name;
	
	/**
	 * Source rects are given in full-size atlas pixels; a smaller copy of the atlas scales them by
	 * this factor.
	 */
	public float textureMatrixScale = 1;
	
	public int width;
	public int height;
	
	public Texture2D(int resourceId, GL10 gl, Context context, boolean repeat, boolean smooth){
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		
		int names[] = new int[1];
		gl.glGenTextures(1, names, 0);
		name = names[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		
		float wrap = repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
		
		float filter = smooth ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}
	
	/**
	 * Draws the source rect of the atlas, top-left origin, onto the destination rect in points,
	 * bottom-left origin.
	 */
	public void draw(GL10 gl, CGRect source, CGRect dest){
		// Source x 48 in a 256-wide atlas at scale 1 gives 0.1875. A 192-wide copy at scale 0.75
		// gives 36 / 192, also 0.1875.
		float left = source.origin.x * textureMatrixScale / width;
		float right = (source.origin.x + source.size.width) * textureMatrixScale / width;
		float top = source.origin.y * textureMatrixScale / height;
		float bottom = (source.origin.y + source.size.height) * textureMatrixScale / height;
		
		float x = dest.origin.x;
		float y = dest.origin.y;
		float x2 = x + dest.size.width;
		float y2 = y + dest.size.height;
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
		// Corners go bottom-left, bottom-right, top-left, top-right. The atlas has a top-left
		// origin, so the bottom vertices take the larger source y, held in bottom.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(new float[] { x, y, x2, y, x, y2, x2, y2 }));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
				buffer(new float[] { left, bottom, right, bottom, left, top, right, top }));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	private static FloatBuffer buffer(float values[]){
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		// Rewinds to 0 so GL reads from the first value.
		b.put(values).position(0);
		return b;
	}
}
