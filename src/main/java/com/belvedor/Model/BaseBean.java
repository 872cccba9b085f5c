package com.belvedor.Model;

/**
 * A model that converts itself to and from JSON text.
 */
public abstract class BaseBean {

	public abstract String beanToString();

	public abstract BaseBean stringToBean(String jsonString);
}
