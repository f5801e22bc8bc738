/*
 * Proxy handler that forwards each call to the wrapped object, passing the method name and then
 * the elapsed milliseconds to UserConfig.p, and returns the call's result.
 */
package tools;

import config.UserConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class MyInvocationHandler implements InvocationHandler {
	private Object obj;

	@Override
	public Object invoke(Object proxy, Method method, Object[] objs)
			throws Throwable {
		UserConfig.p(this, method.getName());
		long starttime = System.currentTimeMillis();
		Object result = method.invoke(obj, objs);
		long endtime=System.currentTimeMillis();
		UserConfig.p(this, "执行时间："+(endtime-starttime));
		return result;
	}

	public MyInvocationHandler(Object obj) {
		super();
		this.obj = obj;
	}

}
