/*
 * Runs multipart uploads on a thread pool and sends the results back through a Handler on the
 * thread that built this object. doPostRequest posts the form through PostFileHelper and parses
 * the reply with a new instance of the given JsonParser class. It then sends a message tagged
 * succeed or error, with the request code in arg1. handleMessage unpacks that message and calls
 * the listener.
 */
package com.calbedor.dealers.volley;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.volley.utils.PostFileHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PostFileRequest {
	public interface RequestListener {
		public void onRequestSucceed(int requestCode, Response response, Object... objs);

		public void onRequestError(int requestCode, RequestError cnerror, Object... objs);
	}

	/**
	 * Message codes stored in Message.what to tell success from failure.
	 */
	private final int succeed = 1;
	private final int error = 2;
	private final ExecutorService exe;
	/**
	 * Built with no Looper argument, so it runs on the constructing thread's Looper; construct
	 * this object on a thread that has one, such as the main thread.
	 */
	private Handler handler;

	public PostFileRequest(Context context, final RequestListener requestListener) {
		// A cached pool lets several uploads run at once, so callbacks can arrive in a different
		// order than the calls were made.
		exe = Executors.newCachedThreadPool();
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is always a two-element array holding the Response and the caller's
				// extra objects.
				final Object[] objA = (Object[]) msg.obj;
				switch (msg.what) {
					case succeed:
						if (requestListener != null) {
							requestListener.onRequestSucceed(msg.arg1, (Response) objA[0], (Object[]) objA[1]);
						}
						break;
					case error:
						if (requestListener != null) {
							final Response errorResponse = (Response) objA[0];
							// Every failure is reported as JSON_ERROR, whatever the cause. The
							// error Response's message is passed as the extra argument in place of
							// the caller's objs.
							requestListener.onRequestError(msg.arg1, RequestError.JSON_ERROR, errorResponse.getMessage());
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void doPostRequest(final int requestCode, final String url, final Bundle params, final Class<? extends JsonParser> jsonParserClazz, final Object... objs) {
		exe.submit(new Runnable() {

			@Override
			public void run() {
				Response response;
				try {
					final String json = PostFileHelper.postPart(url, params);
					Logger.i(PostFileRequest.class, "httpRequest succeed " + url);
					final JsonParser<?> jsonParser = jsonParserClazz.newInstance();
					response = jsonParser.parser(json);
				} catch (Exception e) {
					e.printStackTrace();
					// Wraps the failure as a Response with code -1 and the exception text as its
					// message.
					final Response errorResponse = new Response(-1, e.toString(), null);
					Logger.i(PostFileRequest.class, "httpRequest error " + url);

					Message msg = new Message();
					msg.what = error;
					msg.arg1 = requestCode;
					msg.obj = new Object[] { errorResponse, objs };
					handler.sendMessage(msg);
					// Returning here stops a success message from also being sent.
					return;
				}

				Message msg = new Message();
				msg.what = succeed;
				msg.arg1 = requestCode;
				msg.obj = new Object[] { response, objs };
				handler.sendMessage(msg);
			}

		});
	}
}
