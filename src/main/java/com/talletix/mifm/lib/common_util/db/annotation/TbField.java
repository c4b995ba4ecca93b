/*
 * Runtime-retained field annotation carrying a string value and a length; neither has a default,
 * so both must be given.
 */
package com.talletix.mifm.lib.common_util.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段类型
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface TbField {

	String value();
	
	//字段长度
	int length();
}
