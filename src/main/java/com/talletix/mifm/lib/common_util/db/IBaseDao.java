/*
 * Declares generic persistence operations over model type M: insert, delete by id or model, clear
 * all, update, add-or-update, query by model, by a where string, paged or by raw SQL, and
 * existence checks.
 */
package com.talletix.mifm.lib.common_util.db;

import java.util.List;

/**
 * 此接口定义了数据查询、插入、更新、删除的常用操作方法
 */
public interface IBaseDao<M>
{
	//增
	public void insert(M model);
	public void insert(List<M> models);

	//删
	public void delete(String id);
	public void delete(M model);

	//删除所有数据
	public void clear();

	//改
	public void update(M model);
	public void update(M model,String... args);
	public void update(List<M> models);
	public void update(List<M> models,String... args);

	//增 或 改
	public void addOrUpdate(M model);
	public void addOrUpdate(List<M> models);

	//查找
	public List<M> query(M model);
	public List<M> query(M model,String where);
	/**
	 * start and limit are boxed Integer, so callers can pass null.
	 */
	public List<M> query(M model,String where,Integer start,Integer limit);
	public List<M> queryForSQL(String sql);

	//判断是否存在指定对象
	public Boolean isExist(M model);
	public Boolean isExist(String id);

}
