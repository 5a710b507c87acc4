/*
 * Runs one protocol round trip on a worker thread and reports the outcome through a listener plus
 * a timing record. The run method checks cancellation, network state and required fields, then has
 * RequestEncoder build the Request, pack it into a PkgReq and serialize it. It POSTs those bytes
 * with the HttpClient while holding a partial wake lock, and decodes the reply with the codec
 * before RequestEncoder unpacks it into a Response. Each exit path calls notifyResult, which
 * informs the listener and then records the call through SystemTimeWatcher. The setters for
 * request, listener, net info, headers and codec take effect only if called before run; a missing
 * request ends with -802.
 */
package com.tencent.assistant.protocol;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;

import com.sdk.common.base.network.NetworkChecker;
import com.tencent.assistant.SdkContext;
import com.tencent.assistant.net.NetworkMonitor;
import com.tencent.assistant.oem.superapp.stat.SystemTimeWatcher;
import com.tencent.assistant.oem.superapp.report.record.SimpleRecord;
import com.tencent.assistant.protocol.environment.Environment2;
import com.tencent.assistant.protocol.jce.SuperAppSDK.NetInfo;
import com.tencent.assistant.protocol.jce.SuperAppSDK.PkgReq;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Request;
import com.tencent.assistant.protocol.jce.SuperAppSDK.Response;
import com.tencent.assistant.protocol.jce.SuperAppSDK.RspHead;
import com.tencent.assistant.util.Logger;
import com.tencent.assistant.util.TimeCalibrator;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;

public class SuperAppTask implements Runnable{
	
	/**
	 * Read only once, at the start of run; it is not rechecked after the request is sent.
	 */
	private boolean cancelled;
	private ResponseListener listener;

	private HttpClient httpClient; 
	private String url;
	private Request request;
	
	private HttpPost httpPost;
	private NetInfo netInfo;
	private HashMap<String, String> extraHeaders;
	private int sequence;
	
	/**
	 * Defaults to the codec from ProtocolConfig and may be replaced through setCodec; it is used
	 * only to decode the response body.
	 */
	private RequestCodec codec = ProtocolConfig.getCodec();
	
	/**
	 * Captured at construction rather than when run starts, so the reported duration includes any
	 * time the task waits in a queue.
	 */
	private final long startTime = System.currentTimeMillis();
	
	/**
	 * The sequence value is passed back to the listener and the stat record so a result can be
	 * matched to its task.
	 */
	public SuperAppTask(HttpClient httpClient, String url, int sequence){ 
		this.sequence = sequence;
		this.httpClient = httpClient;
		this.url = url;
		this.cancelled = false;
	}
	
	public int getSequence(){
		return sequence;
	}
	
	@Override
	public void run() {
		
		HttpEntity entity = null;

		// 取消请求
		if(cancelled) 
		{
			// Failures found before any network traffic wait 50 ms before notifying; -801 marks a
			// cancelled task.
			SystemClock.sleep(50);
			notifyResult(-801, null, null, null);
			return;
		}
		
		//检测网络是否可用
		Context context=SdkContext.getInstance().getContext2();
		int netType=NetworkChecker.getNetworkType(context);
		// The two network checks use separate codes: -1101 when no usable network type is
		// detected, -800 when NetworkMonitor reports no connection.
		if(!NetworkChecker.isAvailable(netType))
		{
			SystemClock.sleep(50);
			notifyResult(-1101, null, null, null);
			return;
		}
		else if(!NetworkMonitor.isConnected()){
			SystemClock.sleep(50);
			notifyResult(-800, null, null, null);
			return;
		}
		
		// 参数检验
		if(this.httpClient == null || this.url == null || this.request == null) 
		{
			SystemClock.sleep(50);
			notifyResult(-802, null, null, null);
			return;
		}
		
		// 更新network信息
		if(!Environment2.getInstance().isNetworkReady())
		{
			Environment2.getInstance().refreshNetwork();
		}

		httpPost = new HttpPost(this.url);
		httpPost.addHeader("User-Agent", Environment2.getInstance().getDeviceId());
		httpPost.addHeader("Content-Type", "application/octet-stream");
		// User-Agent and Content-Type are always set, but the caller's extra headers are skipped
		// for any URL containing that host.
		if(!url.contains("3g.qq.com")){
		addHeaders(httpPost, this.extraHeaders);
		}

		PowerManager.WakeLock lock = null;
        try
        {
        	// add encode task
        	Request req = RequestEncoder.buildRequest(request, netInfo);
        	// -802 is reused here, so the listener cannot tell a null build result from a missing
        	// client, url or request.
        	if(req == null)
        	{
				SystemClock.sleep(50);
				notifyResult(-802, null, null, null);
				return;
        	}
        	
        	ResponseWrapper wrp = RequestEncoder.packRequest(req);
        	
            // A null wrapper gives -876, while a nonzero wrapper code is passed on unchanged as
            // the error code.
            if(wrp == null){
				SystemClock.sleep(50);
    			notifyResult(-876, null, null, null);
        		return;
        	}
            
        	if(wrp.code != 0)
            {
				SystemClock.sleep(50);
        		notifyResult(wrp.code, null, null, null);
        		return;
            }
            
            
            PkgReq pkgReq = null;
            if(wrp.data != null && (wrp.data instanceof PkgReq))
            	pkgReq = (PkgReq) wrp.data;
            
            if(pkgReq != null && pkgReq.head != null)
            {
            	int requestId = pkgReq.head.requestId;
            }
            
            if(pkgReq == null)
            {
				SystemClock.sleep(50);
				notifyResult(-876, null, null, null);
				return;
            }
            
            Logger.log("superapp_cscomm", "pkgReq.body.length = " + pkgReq.body.length);
            byte[] buf = RequestEncoder.serialize(pkgReq);
        	HttpEntity httpEntity = new ByteArrayEntity(buf);
            httpPost.setEntity(httpEntity);
            Logger.log("superapp_cscomm", "send data size = " + buf.length);
           
            // 请求期间保持CPU唤醒
            Context appContext = Environment2.getInstance().getContext();
            boolean hasContext = appContext != null;
            if(hasContext) {
            	// The string "power" is the PowerManager system service. The lock is not reference
            	// counted, so the single release in finally frees it. No lock is taken when
            	// Environment2 has no context.
            	lock = ((PowerManager)appContext.getSystemService("power")).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getSimpleName());
            	lock.setReferenceCounted(false);
            	lock.acquire();
            }
			
            // 执行请求
            HttpResponse response = httpClient.execute(httpPost);
            
            // 如果返回为空，直接返回
            if(response == null)
            {
            	notifyResult(-841, null, null, null);
            	return;
            }

            // Any HTTP status other than 200 is passed as the error code itself, so a value such
            // as 404 reaches the listener. This keeps HTTP statuses apart from the negative
            // internal codes and from 0, which means success.
            if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
            {
            	notifyResult(response.getStatusLine().getStatusCode(), null, null, null);
            	return;
            }
            
            if(HttpClientFactory.isResponseInvalid(response))
            {
            	notifyResult(-803, null, null, null);
            	return;
            }
            
            entity = response.getEntity();
            
            // 提取内容
            if (entity != null) 
            {
            	// getContentLength returns -1 when the length is unknown, so the max with 0 keeps
            	// the initial capacity valid. The buffer then grows as chunks of up to 2048 bytes
            	// are appended.
            	ByteArrayBuffer baf = new ByteArrayBuffer(Math.max((int)entity.getContentLength(), 0));
				InputStream in = entity.getContent();
                byte[] buffer = new byte[ 1024 * 2 ]; 
                int temp = -1;
                while ((temp = in.read(buffer)) != -1) 
                {
                    baf.append(buffer, 0 , temp);
                }       
                
                // 解析包头
                byte[] binary = baf.toByteArray();
                // The raw body is first decoded by the codec and then unpacked. A null result
                // gives -861, and a nonzero wrapper code is forwarded as is.
                wrp = RequestEncoder.unpackResponse(codec.decode(binary));
                if(wrp == null)
                {
                	notifyResult(-861, null, null, null);
            		return;
                }
                
                if(wrp.code != 0)
                {
                	notifyResult(wrp.code, null, null, null);
            		return;
                }
                
                Response rsp = null;
                if(wrp.data != null && (wrp.data instanceof Response)) rsp = (Response) wrp.data;
            	if(rsp == null)
            	{
            		notifyResult(-861, null, null, null);
	        		return;
            	}
            	else
            	{
	            	RspHead RspHead = rsp.head;
	            	// Success needs both a head and ret == 0. A nonzero ret still hands the head
	            	// and response to the listener so it can inspect them. A missing head gives
	            	// -840, the same code as a missing entity.
	            	if(RspHead != null && RspHead.ret == 0)
	            	{
	            		notifyResult(0, null, rsp.head, rsp);
	            	}
	            	else
	            	{
	            		if(RspHead != null)
	            		{
	            			notifyResult(RspHead.ret, null, RspHead, rsp);
	            		}
	            		else
	            		{
	            			notifyResult(-840, null, null, null);
	            		}
	            	}
            	}
            }
            else
            {
            	notifyResult(-840, null, null, null);
            }
        }
        catch(MalformedURLException ex){
        	notifyResult(-820, ex, null, null);
        }
        catch(ClientProtocolException ex){
        	notifyResult(-821, ex, null, null);
        }
        catch (ConnectTimeoutException ex) {
        	notifyResult(-822, ex, null, null);
		}
        catch(ConnectException ex){
        	notifyResult(-824, ex, null, null);
        }
		catch(SocketTimeoutException ex) {
        	notifyResult(-823, ex, null, null);
		}
        catch(SocketException ex){
        	notifyResult(-825, ex, null, null);
        }
        catch(IOException ex){
        	notifyResult(-826, ex, null, null);
        }
        catch(Exception ex){
			ex.printStackTrace();
        	notifyResult(-827, ex, null, null);
        }
        catch(Throwable ex){
        	// notifyResult takes an Exception, so a non-Exception Throwable is wrapped in a
        	// RuntimeException and reported with the same -827 code.
        	notifyResult(-827, new RuntimeException(ex), null, null);
        } finally {
            // Runs on every path, including early returns inside the try, so the wake lock never
            // outlives the request. Consuming the entity lets HttpClient reuse the connection.
            if(lock != null && lock.isHeld()) {
    			lock.release();
    		}
    		
    		if(entity != null){
    			try {
    				entity.consumeContent();
    			}catch(IOException ex){
    				ex.printStackTrace();
    			}
    		}
    	}
	}
	
	public void setExtraHeaders(HashMap<String, String> extraHeaders)
	{
		this.extraHeaders = extraHeaders;
	}
	
	public void setListener(ResponseListener listener)
	{
		this.listener = listener;
	}
	
	public void setRequest(Request request)
	{
		this.request = request;
	}
	
	public void setCodec(RequestCodec codec)
	{
		this.codec = codec;
	}
	
	public void setNetInfo(NetInfo netInfo)
	{
		this.netInfo = netInfo;
	}
	
	/**
	 * Each map entry becomes an added header, so a name that is already set gets a second value
	 * instead of replacing the first.
	 */
	private void addHeaders(HttpPost httppost, HashMap<String, String> headers)
	{
		if(httppost == null || headers == null) return;
		
		for(Map.Entry<String, String> entry : headers.entrySet()) 
		{
			httppost.addHeader(entry.getKey().toString(), entry.getValue().toString());		
		}
	}

	/**
	 * The listener receives the original request and startTime along with the result, and the stat
	 * is recorded whether or not a listener is set.
	 */
	protected void notifyResult(int errorCode, Exception ex, RspHead RspHead, Response rsp)
	{
		if(listener != null)
			listener.onResult(sequence, errorCode, request, RspHead, rsp, startTime);
		
		//上报
		reportStat(sequence,request,errorCode,rsp);
	}
	
	//协议调用上报
	private void reportStat(int sequence,Request req, int errorCode, Response rsp){
		
		SimpleRecord simpleRecord = new SimpleRecord();
		
		// Both ends of the interval go through TimeCalibrator so the recorded times follow the
		// calibrated clock, not the raw device clock.
		simpleRecord.startTime = TimeCalibrator.calibrate(startTime);
		simpleRecord.endTime = TimeCalibrator.calibrate(System.currentTimeMillis());
		simpleRecord.errorCode = errorCode;

		// A request whose mpReq holds only key 1 is not recorded at all. If req or mpReq is null,
		// the record is sent with no key.
		if(req != null && req.mpReq != null){
		if(req.mpReq.size() == 1 && req.mpReq.containsKey(1)){
			
			return;
			
		}
		
		StringBuilder value = new StringBuilder();
		
		Set<Integer> keys = req.mpReq.keySet();
		
		Iterator<Integer> iters = keys.iterator();
		
		// The keys are joined with commas in the map's iteration order; for keys 2 and 5 the key
		// becomes "2,5" with no trailing comma.
		while(iters.hasNext()){
			Integer key = iters.next();
			value.append(key.intValue()).append(iters.hasNext() ? "," : "");	
		}
		simpleRecord.key = value.toString();
		
		}
		
		SystemTimeWatcher.getInstance().reportApiInvoke(simpleRecord);
		
	}
}
