package com.dorvonor.iss_push.netty.client;

import android.content.Context;

import com.dorvonor.iss_push.util.ConstantUtil;
import com.dorvonor.iss_push.util.LogUtil;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.handler.timeout.IdleState;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import org.jboss.netty.util.HashedWheelTimer;

/**
 * 客户端通道：帧解码、帧编码、写空闲时发心跳、收到的消息交给 ClientMsgHandler
 */
public class SecureChatClientPipelineFactory implements ChannelPipelineFactory {
	private Context context;
	private HashedWheelTimer timer;

	public SecureChatClientPipelineFactory(Context context, HashedWheelTimer timer) {
		this.context = context;
		this.timer = timer;
	}

	public ChannelPipeline getPipeline() throws Exception {
		final ClientMsgHandler msgHandler = new ClientMsgHandler(context);
		// 心跳间隔（秒），设置 push.heartbeat 可改，默认 BEARTHEARTSPACE
		int heartbeat = Integer.getInteger("push.heartbeat", ConstantUtil.BEARTHEARTSPACE);
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("idle", new IdleStateHandler(timer, 0, heartbeat, 0));
		pipeline.addLast("decoder", new ByteArrayDecoder());
		pipeline.addLast("encoder", new ByteArrayEncoder());
		pipeline.addLast("handler", new IdleStateAwareChannelHandler() {
			@Override
			public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) {
				if (e.getState() == IdleState.WRITER_IDLE) {
					e.getChannel().write(Heartbeat.getSingleton());
				}
			}

			@Override
			public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
				msgHandler.handler(e);
			}

			@Override
			public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
				LogUtil.log(SecureChatClientPipelineFactory.class, "通道异常：" + e.getCause());
			}
		});
		return pipeline;
	}
}
