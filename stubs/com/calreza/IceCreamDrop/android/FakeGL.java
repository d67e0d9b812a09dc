/*
 * Stand-in for the device's OpenGL ES context, which Robolectric has not: glGenTextures hands out
 * fresh names, every call is recorded as its name and its arguments, nothing is drawn.
 */
package com.calreza.IceCreamDrop.android;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class FakeGL {
	public final List<Object[]> calls = new ArrayList<>();
	int lastName = 0;

	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					int[] names = (int[]) args[1];
					for (int i = 0; i < (int) args[0]; i++) {
						names[(int) args[2] + i] = ++lastName;
					}
				}
				calls.add(new Object[] { method.getName(), args });
				// Value-returning calls like glGetError throw here, unlike real GL.
				return null;
			});
}
