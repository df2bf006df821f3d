/*
 * Stand-in for the maker's bean helpers; hands on to commons-beanutils.
 */
package com.tektools.utils;

import java.lang.reflect.InvocationTargetException;

public class BeanUtils
{
	public static String getProperty(Object bean, String name)
			throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
	{
		return org.apache.commons.beanutils.BeanUtils.getProperty(bean, name);
	}
}
