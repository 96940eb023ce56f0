package com.lorlezo.ultradominoes.start;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Stand-in for the device's OpenGL ES 1.1 context, which Robolectric does not have: every call
 * does nothing and answers 0, false or null.
 */
public final class GlStandIn {

	private GlStandIn() {
	}

	public static GL11 create() {
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class},
			(proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == boolean.class) {
					return false;
				} else if (type == int.class) {
					return 0;
				} else if (type == float.class) {
					return 0f;
				}
				// glGetString gives null here, where a real OpenGL ES 1.1 context returns a
				// string.
				return null;
			});
	}
}
