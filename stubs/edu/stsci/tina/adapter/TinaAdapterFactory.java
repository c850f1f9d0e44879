/*
 * Stand-in for the outside adapter framework: finds the adapters listed for TinaAdapter by
 * java.util.ServiceLoader.
 */
package edu.stsci.tina.adapter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ServiceLoader;

public class TinaAdapterFactory
    {
    /**
     * Returns a new adapter that is a targetClass and whose type argument takes the delegate,
     * given that delegate; null when no listed adapter fits.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static <T> T adaptTo(Object delegate, Class<T> targetClass)
        {
        for (ServiceLoader.Provider<TinaAdapter> provider : ServiceLoader.load(TinaAdapter.class).stream().toList())
            {
            if (targetClass.isAssignableFrom(provider.type()) && takes(provider.type(), delegate))
                {
                TinaAdapter adapter = provider.get();
                adapter.setDelegate(delegate);
                return targetClass.cast(adapter);
                }
            }
        return null;
        }

    private static boolean takes(Class<?> adapterClass, Object delegate)
        {
        for (Type type : adapterClass.getGenericInterfaces())
            {
            if (type instanceof ParameterizedType parameterized && parameterized.getRawType() == TinaAdapter.class
                    && parameterized.getActualTypeArguments()[0] instanceof Class<?> delegateClass)
                {
                return delegateClass.isInstance(delegate);
                }
            }
        return false;
        }
    }
