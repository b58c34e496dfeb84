/*
 * A checked exception that carries one of four int failure categories (network, JSON, database or
 * server) together with the usual message or cause. Callers read the category back with
 * getExceptType.
 */
package com.calbedor.dealers.data;

public class ExceptionMgr extends Exception
{

	public static final int NETWORK_ERROR = 1;
	public static final int JSON_ERROR = 2;
	public static final int DB_ERROR = 3;
	public static final int SERVER_ERROR = 4;
	
	/**
	 * Every constructor replaces this default 0 with the code passed in, and codes outside 1 to 4
	 * are stored unchanged.
	 */
	private int mExceptType = 0;

	public ExceptionMgr(int exceptType)
	{
		mExceptType = exceptType;
	}

	public ExceptionMgr(int exceptType, String detailMsg)
	{
		super(detailMsg);

		mExceptType = exceptType;
	}

	public ExceptionMgr(int exceptType, Throwable throwable)
	{
		super(throwable);

		mExceptType = exceptType;
	}

	public int getExceptType()
	{
		return mExceptType;
	}
}
