/*
 * Owns one Netty client connection to the push server, plus the fallback logic for choosing a
 * server. start() builds a fresh bootstrap, pipeline and idle timer and connects synchronously. On
 * success it stores the address; on failure it walks the stored temporary ip:port list or asks the
 * HTTP connect URL for a new address. The reply to that request arrives in handler, which merges
 * the address into the stored lists and calls start on a new thread. stop(leave) closes the
 * channel and then reschedules, reconnects or sends an offline notice. Addresses and lists are
 * stored Base64-encoded in PushSharedPreferencesUtil.
 */
package com.dorvonor.iss_push.netty.client;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dorvonor.iss_push.context.process.PushBroadcastProcess;
import com.dorvonor.iss_push.context.shared_preferences.PushSharedPreferencesUtil;
import com.dorvonor.iss_push.context.util.NetWorkUtil;
import com.dorvonor.iss_push.context.util.StrategyAlarmUtil;
import com.dorvonor.iss_push.entity.Protocol;
import com.dorvonor.iss_push.net.HttpRequestRunnable;
import com.dorvonor.iss_push.net.process.Process_IP_Port;
import com.dorvonor.iss_push.util.Base64Util;
import com.dorvonor.iss_push.util.ConstantUtil;
import com.dorvonor.iss_push.util.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.util.HashedWheelTimer;

public class SDK_Client{
    private Context context;
    private ClientBootstrap bootstrap;
    private Channel channel;
    /**
     * Recreated on every start and stopped before it is replaced or in stop. It is passed to the
     * pipeline factory.
     */
    private HashedWheelTimer idleTimer;
    /**
     * Awaited in stop so that a pending message is written before the channel is closed.
     */
    private ChannelFuture lastWriteFuture = null;
    /**
     * True from the beginning of start until its connect attempt resolves. isConnected counts this
     * as connected, so a second attempt is not begun meanwhile.
     */
    private boolean isconnecting = false;

    static
    {
        // On API levels below 9, forces IPv4 sockets for the whole process when the class loads,
        // before any connection is made.
        if (Build.VERSION.SDK_INT < 9) {
    		System.setProperty("java.net.preferIPv4Stack", "true");
    		System.setProperty("java.net.preferIPv6Addresses", "false");
    	}
    }

    public SDK_Client(Context context)
    {
        this.context = context;
    }


    /**
     * Returns true for a live channel, and also while connecting or when there is no network. A
     * false result therefore means a connect attempt is worth starting now.
     */
    public boolean isConnected()
    {
        if ((this.channel != null) && (this.channel.isConnected()))
        {
            return true;
        }
        if (this.isconnecting)
        {
            return true;
        }
        if (!NetWorkUtil.checkNet(this.context))
        {
            return true;
        }
        return false;
    }

    /**
     * Drops the packet silently when there is no live channel. The returned future is kept for
     * stop.
     */
    public void write(Protocol p)
    {
        if ((p == null) || (this.channel == null) || (!this.channel.isConnected()))
        {
            return;
        }
        this.lastWriteFuture = this.channel.write(p);
    }

    /**
     * Blocks the caller until the connect attempt completes. On failure it may block a further
     * five minutes inside processStartFail.
     */
    public void start(String ip, int port)
            throws IOException
    {
    	isconnecting = true;
        // The previous bootstrap's resources and timer are released first, so repeated calls do
        // not pile up thread pools.
        if (this.bootstrap != null)
        {
            this.bootstrap.releaseExternalResources();
        }
        if (this.idleTimer != null)
        {
            this.idleTimer.stop();
        }
        this.bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));

        this.idleTimer = new HashedWheelTimer();
        this.bootstrap.setPipelineFactory(new SecureChatClientPipelineFactory(this.context, this.idleTimer));

        ChannelFuture future = this.bootstrap.connect(new InetSocketAddress(ip, port));
        // 先记下新通道：服务器一连上就发 AFFIRM，其处理（在 I/O 线程）要经 write() 用到它
        this.channel = future.getChannel();
        LogUtil.log(SDK_Client.class, "连接通道：ip=" + ip + ",port=" + port);
        // Waits for the connect result. The field is reassigned with the settled channel that
        // write() will use.
        this.channel = future.awaitUninterruptibly().getChannel();
        if (!future.isSuccess())
        {
            future.getCause().printStackTrace();
            this.bootstrap.releaseExternalResources();
            isconnecting = false;
            // 失败处理
            if(NetWorkUtil.checkNet(context)){
                processStartFail(ip, port);
            }
            LogUtil.log(SDK_Client.class, "连接通道失败：ip=" + ip + ",port=" + port);
        }else{
        	PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(this.context);
        	// On success the temporary list is reset to the full saved list, so the next failure
        	// walks every address again.
        	pspu.setValue("sp_temp_push_ip_port_list", pspu.getValue("sp_push_ip_port_list"));
        	pspu.setValue("pushIp", Base64Util.Base64EncodeToString(ip));
        	pspu.setValue("pushPort", Base64Util.Base64EncodeToString(port+""));
        	isconnecting = false;
        	// 连接成功后向服务器发送上线通知
            PushBroadcastProcess.connStrategyOnLineProcess(context);
            LogUtil.log(SDK_Client.class, "连接通道成功：ip=" + ip + ",port=" + port);
        }
        // Set after every attempt, whether it succeeded or failed; stop sets it back to false.
        ConstantUtil.NEED_SCREEN_ON_CONNECT = true;
        LogUtil.log(SDK_Client.class, "ConstantUtil.NEED_SCREEN_ON_CONNECT=" + ConstantUtil.NEED_SCREEN_ON_CONNECT);
    }

    /**
     * leave chooses what happens after a successful close. A positive value reschedules the alarm
     * with leave, -1 reconnects at once to the saved pushIp/pushPort, and any other value sends an
     * offline notice.
     */
    public void stop(int leave)
    {
    	if(idleTimer!=null){
            idleTimer.stop();
    	}
        ChannelFuture closefuture = null;
        // Waiting for the last write first lets a queued message reach the socket before the
        // close.
        if (this.lastWriteFuture != null)
        {
            this.lastWriteFuture.awaitUninterruptibly();
        }
        if (this.channel != null)
        {
            closefuture =  this.channel.close().awaitUninterruptibly();
        }
        if (this.bootstrap != null)
        {
            this.bootstrap.releaseExternalResources();
        }
        // The follow-up runs only when a channel existed and its close succeeded.
        if(closefuture!=null && closefuture.isSuccess()){
        	if(leave > 0){
        		StrategyAlarmUtil.cancelAlerm(context);
        		StrategyAlarmUtil.AlerMManager(context, 0, leave, false);
        	}else if(leave==-1){
        		StrategyAlarmUtil.cancelAlerm(context);
        		PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(context);
        		String ip = Base64Util.Base64DecodeToString(pspu.getValue("pushIp"));
        		String portStr= Base64Util.Base64DecodeToString(pspu.getValue("pushPort"));
        		int i=0;
        		// An empty stored port leaves i at 0, which skips the reconnect below.
        		if(!("").equals(portStr)){
        			i = Integer.parseInt(portStr);
        		}
        		if(ip!=null && !("").equals(ip) && i!=0){
        			try {
    					// Reconnects on the calling thread, so stop(-1) blocks until this attempt
    					// completes.
    					start(ip,i);
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
        		}
        	}else{
        	    PushBroadcastProcess.connStrategyOffLineProcess(context);
        	}
        }
        ConstantUtil.NEED_SCREEN_ON_CONNECT = false;
        LogUtil.log(SDK_Client.class, "ConstantUtil.NEED_SCREEN_ON_CONNECT=" + ConstantUtil.NEED_SCREEN_ON_CONNECT);
    }

    /**
     * 连接服务器ip端口地址失败的处理
     * @throws IOException
     */
    private void processStartFail(String ip, int port) throws IOException
	{
		// 处理
		PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(context);
		// The temporary list holds comma-separated ip:port entries not yet tried since the last
		// success. When it is empty, the connect URL is asked for a fresh address.
		String tempips = Base64Util.Base64DecodeToString(pspu.getValue("sp_temp_push_ip_port_list"));
		if(tempips == null || ("").equals(tempips))
		{
			RegetPushIpFromURL();
		}else
		{
			// tempips不为空
			tempips = tempips.replace(ip + ":" + port + ",", "");
			// Removes both the entry with its trailing comma and a bare final entry. For example,
			// list a:1,b:2 with a:1 failed leaves b:2.
			tempips = tempips.replace(ip + ":" + port, "");
			if (!("").equals(tempips))
			{
				String next_ip = "";
				int next_port = 0;
				// The next candidate is always the first remaining entry: for b:2,c:3 that is ip
				// b, port 2.
				if (tempips.contains(","))
				{
					// 存在多个ip
					next_ip = tempips.substring(0, tempips.indexOf(",")).split(":")[0];
					next_port = Integer.parseInt(tempips.substring(0, tempips.indexOf(",")).split(":")[1]);
				} else
				{
					// 存在一个ip
					next_ip = tempips.split(":")[0];
					next_port = Integer.parseInt(tempips.split(":")[1]);
				}
				// 休眠5min，取得有网络状态得到的下一个ip进行连接
				try
				{
					Thread thread = Thread.currentThread();
					// 1000*60*5 ms; this blocks whichever thread called start.
					thread.sleep(1000 * 60 * 5);
					// The candidate is skipped if a connection appeared during the sleep.
					// Otherwise it is removed from the stored temporary list before start, so if
					// it fails too, the next failure moves on to the entry after it.
					if (!isConnected() && !"".equals(next_ip) && next_port != 0)
					{
						// 休眠后连接不成功者，设为尝试失败，取下一个ip（临时列表）进行尝试
						tempips = tempips.replace(next_ip + ":" + next_port + ",", "");
						tempips = tempips.replace(next_ip + ":" + next_port, "");
						pspu.setValue("sp_temp_push_ip_port_list", Base64Util.Base64EncodeToString(tempips));
						start(next_ip, next_port);
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

			} else
			{
				// 临时列表连接失败后，重新请求
				RegetPushIpFromURL();
			}//if (!("").equals(tempips))
		}//if(tempips == null || ("").equals(tempips))
	}

	/**
	 * Passed to each HttpRequestRunnable and incremented after every request is launched.
	 */
	public int connUrlTimes = 1;//尝试连接次数
	private Map<String, String> map = new HashMap<String, String>();//添加http请求的数据，暂无
	/**
	 * Bound to the Looper of the thread that created the client. It receives the HTTP reply from
	 * HttpRequestRunnable as msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(context);
		    if(str!=null && !"".equals(str)){
			    LogUtil.log(HttpRequestRunnable.class,"客户端请求pushServer ip 返回str="+str);
			    // Process_IP_Port handles the reply, and the address to use is then read back from
			    // pushIp and pushPort in preferences.
			    new Process_IP_Port().process(context, str);
			    final String ip = Base64Util.Base64DecodeToString(pspu.getValue("pushIp"));
            	final String port = Base64Util.Base64DecodeToString(pspu.getValue("pushPort"));
            	String ips = Base64Util.Base64DecodeToString(pspu.getValue("sp_push_ip_port_list"));
            	if(ips==null)
            		ips="";
            	if(ip!=null && !"".equals(ip) && port!=null && !"".equals(port)){
            		// A new address goes to the front of both lists. For example, saved b:2 plus
            		// new a:1 gives a:1,b:2, so the temporary list tries it first.
            		if(!ips.contains(ip + ":" + port)){
            			if(!"".equals(ips))
            			    ips = ip + ":" + port + "," + ips;
            			else
            			    ips = ip + ":" + port;
                    	pspu.setValue("sp_push_ip_port_list", Base64Util.Base64EncodeToString(ips));
                    	pspu.setValue("sp_temp_push_ip_port_list", Base64Util.Base64EncodeToString(ips));
            		}
            		// start blocks, so it runs on a new thread instead of the handler's thread.
            		// isConnected keeps a second attempt from starting while one is in progress.
            		if(!isConnected()){
            			new Thread(){
            				public void run() {
            					super.run();
            					try {
            						SDK_Client.this.start(ip,Integer.parseInt(port));
            					} catch (NumberFormatException e) {
            						e.printStackTrace();
            					} catch (IOException e) {
            						e.printStackTrace();
            					}
            				};
            			}.start();
            		}
            	}else{
            		// A reply with no usable address triggers another URL request, as does an
            		// empty reply below.
            		RegetPushIpFromURL();
            	}
		    }else{
		    	RegetPushIpFromURL();
            }
		};
	};//handler


	String connect_url;
    private void RegetPushIpFromURL() {
    	PushSharedPreferencesUtil pspu = new PushSharedPreferencesUtil(context);
    	// Nothing is requested without a stored connectUrl or without a network, so the retry
    	// chain from processStartFail and handler stops there.
    	String connect_url = pspu.getValue("connectUrl");
    	if(connect_url!=null && !"".equals(connect_url) && NetWorkUtil.checkNet(context)){
            Runnable run = new HttpRequestRunnable(handler,connect_url, map,connUrlTimes,context);
    	    new Thread(run).start();
            connUrlTimes++;
    	}
	}
}
