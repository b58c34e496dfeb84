/*
 * Holds fixed endpoints for the chat server and push registration, and hands out storage folders
 * for chat media. Each folder is created on request if it is missing, and the kind-specific
 * folders sit under one home folder.
 */
package com.calbedor.dealers.internet.push;

import com.calbedor.dealers.data.Constants;

import java.io.File;

public class Config
{
	public static final String domain = "@chat-domain.example";
	public static final String baseUri = "http://im-server.example:84/openfireService/";
	public static final String xmppHost = "im-server.example";
	public static final int xmppPort = 85;

    public static final String getuiRegUri = "http://push-server.example/user/reg";

    public static final String getuiUnregUri = "http://push-server.example/user/unreg";

    public static final String getuiAppid = "YOUR_GETUI_APP_ID";

	/**
	 * Resolved once when the class loads, so Constants.APP_PATH_IM must be set before Config is
	 * first used; getHomeDir and getDir reuse this File.
	 */
	private static final File homeDir = getSDCARD();

	private static File getSDCARD()
    {
        File sdcard = new File(Constants.APP_PATH_IM);
        if(!sdcard.isDirectory())
        {
        	sdcard.mkdirs();
        }
        return sdcard;
    }
	
	public static File getSaveDir()
	{
		File sdcard = new File(Constants.APP_PATH_SAVE);
        if(!sdcard.isDirectory())
        {
        	sdcard.mkdirs();
        }
        return sdcard;
	}
	
	public static File getHomeDir()
	{
        if(!homeDir.isDirectory())
        {
        	homeDir.mkdirs();
        }
        return homeDir;
	}
	
	/**
	 * Each constant's name() becomes its folder name, so renaming a constant moves its files to a
	 * new folder.
	 */
	public static enum Dir
	{
		imVoiceSendDir,//发送消息产生的语音存储目录
		imVoiceReciveDir,//接收消息产生的语音存储目录
		imImageReciveSmallDir,//接收到原始图的缩略图存储目录
		imImageReciveOriginalDir,//接收到的原始图存储目录
		imImageSmall,//大图的缩略图
		imImageTake,//来自拍照功能的图片
	}

	/**
	 * For example, imVoiceSendDir maps to homeDir/imVoiceSendDir, and mkdirs also recreates a
	 * missing home folder.
	 */
	public static File getDir(Dir dirname)
	{
		File dir = new File(homeDir,dirname.name());
		if(!dir.isDirectory())
		{
			dir.mkdirs();
		}
		return dir;
	}
}
