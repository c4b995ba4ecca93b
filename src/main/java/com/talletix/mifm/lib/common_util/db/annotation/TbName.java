/*
 * Type-level annotation holding a table name in value, kept at runtime so reflection can read it.
 */
package com.talletix.mifm.lib.common_util.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据表名称
 * 
 * 注解在类上
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface TbName {

	String value();
}
