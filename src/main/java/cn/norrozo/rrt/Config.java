/*
 * Resolves the API host from a properties file in res/raw named after the current State ("beta" or
 * "release"). The file is loaded once, on first use. setState must be called before the first url
 * or getHost call. Because the host is read only once, a later setState changes isDebug but not
 * the host.
 */
package cn.norrozo.rrt;

import cn.norrozo.rrt.ui.MyApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * http接口地址配置
 * 
 */
public final class Config
{
    public static enum State
    {
        beta, release
    }
    
    /**
     * Null until setState is called. isDebug returns true while it is null or beta.
     */
    private static State state ;
    
    private static Config config ;
    
    private String host ;
    
    public static void setState(State state)
    {
        Config.state = state;
    }
    
    private static Config getInstance()
    {
        if (config == null)
        {
            config = new Config();
            // config is assigned first because retrieveProperties writes config.host.
            retrieveProperties();
        }
        
        return config ;
    }
    
    /**
     * 读取配置文件(配置文件放在res下raw目录里)
     */
    private static void retrieveProperties()
    {
        Properties props = new Properties();  
        MyApplication app = MyApplication.getInstance();
        
        try
        {    
            // The raw resource is found by the state's name. If state is null, or no such resource
            // exists, the exception is caught and printed, and host stays null.
            InputStream in = app.getResources().openRawResource(app.getResources().getIdentifier(state.name(), "raw", app.getPackageName()));
            props.load(in);
            in.close();
            config.host = props.getProperty("host");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isDebug()
    {
        return state != State.release;
    }

    public static String url(String url)
    {
        return getInstance().host + url;
    }
    
    public static String getHost()
    {
        return getInstance().host ;
    }
    
    private Config()
    {
    }
}
