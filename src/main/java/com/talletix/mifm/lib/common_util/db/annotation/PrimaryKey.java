/*
 * Runtime-retained field annotation marking a primary key; neither member has a default, so every
 * use must set value and isAutoInCreMent.
 */
package com.talletix.mifm.lib.common_util.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键标记
 * 
 * 注解在字段上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface PrimaryKey {

	String value();
	
	//主键是否自增
	boolean isAutoInCreMent();
}
