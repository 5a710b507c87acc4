/*
 * Buffers tracking URLs, keeps them in SQLite and uploads each one with an HTTP GET on two daemon
 * timers. putUTUrl saves a record, pushes it onto the pending stack and, once 20 are waiting,
 * schedules an immediate upload. SendUTUrlTask empties the pending stack newest first every
 * minute, and FailSendUTUrlTask retries failed records every two minutes; both skip a run when
 * nothing is stacked or the network check fails. A successful send deletes the row, while a
 * failure raises the send count and restacks the record until the retry limit. quitSendUTUrl stops
 * both timers, writes what is still stacked back to the database and empties every buffer; a later
 * putUTUrl that reaches the threshold restarts the timers.
 */
package com.welvimex.mobile.tracking.service;

import android.content.Context;
import android.util.Log;

import com.welvimex.mobile.tracking.Constants;
import com.welvimex.mobile.tracking.domain.UTUrl;
import com.welvimex.mobile.tracking.util.HTTPUtil;
import com.welvimex.mobile.tracking.util.SDKInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LogService {

	/**
	 * Created lazily by getInstance. The constructor is public and calls init, so each constructed
	 * instance starts its own pair of timers.
	 */
	private static LogService logService = null;
	private volatile String isConnected = "false"; //网络的连接状态
	private Context context = null;

	/**
	 * A fair, bounded queue that holds the record currently being sent. sendAndSaveUTUrl removes
	 * that record in its finally block.
	 */
	private ArrayBlockingQueue<UTUrl> sendUTUrlQueue = null; 						// 即将发送的数据队列
	/**
	 * Unbounded. FailSendUTUrlTask drains the failure stack into it and sends from its head until
	 * it is empty.
	 */
	private LinkedBlockingQueue<UTUrl> failSendUTUrlQueue = null; 					// 发送失败的数据队列

	/**
	 * Pending records, popped newest first. putUTUrl pushes onto it and the timer threads drain
	 * it.
	 */
	private Stack<UTUrl> preSendUrlStack = null; 									// 即将发送的数据
	/**
	 * Records whose send failed but that still have retries left; created on the first failure.
	 */
	private Stack<UTUrl> preFailUTUrlStack = null; 									// 即将发送失败日志

	private Timer sendUTUrlTimer = null; 											// 定时发送日志的时钟
	private SendUTUrlTask sendUTUrlTask = null; 									// 定时发送日志的任务

	private Timer failSendUTUrlTimer = null; 										// 定时发送失败日志的时钟
	private Timer quitTimer = null; 												// 退出时用到的时钟
	private FailSendUTUrlTask failSendUTUrlTask = null; 							// 定时发送失败日志的任务
	private SQLiteService sqLiteService = null; 									// 数据库操作工具类

	/**
	 * 单例模式获取LogService对象
	 * @param context
	 * @return
	 */
	public synchronized static LogService getInstance(Context context){
		if( logService == null ) {
			logService = new LogService(context);
		}
		return logService;
	}

	/**
	 * 构造函数
	 * @param context
	 */
	public LogService(Context context) {
		this.context = context;
		// init schedules the timers, so building the object already starts uploads.
		init();
	}

	/**
	 * LogService的初始化工作
	 */
	public void init() {
		//初始化设备信息
		SDKInfoUtil.initSDKInfo(context);
		//初始化同步队列、同步失败队列、数据库操作对象
		sendUTUrlQueue = new ArrayBlockingQueue<UTUrl>(Constants.UTSDK_LOG_SYNC_QUEUE_MAX_NUMBER, true);
		failSendUTUrlQueue = new LinkedBlockingQueue<UTUrl>();
		sqLiteService = SQLiteService.getInstance(context, Constants.UTSDK_SQLITE_DATANAME, Constants.UTSDK_SQLITE_VERSION);
		//清理多余的旧的日志数据
		keepLocalLogMaxRows();
		//加载数据库中剩下的日志数据，并开启定时器
		preSendUrlStack = sqLiteService.selectUrlStack();
		// Runs after the stack load, so the first SendUTUrlTask run, 10 s later, uploads what the
		// database held. When the table is empty, selectUrlStack returns null and putUTUrl creates
		// the stack later.
		prepareAndSendUTUrl();
	}

	/**
	 * 定时发送程序启动
	 */
	public void prepareAndSendUTUrl() {
		//发送日志定时器
		sendUTUrlTimer = new Timer(true);
		sendUTUrlTask = new SendUTUrlTask();
		// Daemon timer: the first run comes after 10000 ms, then one every 60000 ms.
		sendUTUrlTimer.schedule(sendUTUrlTask, Constants.UTSDK_LOG_SYNC_DELAY_TIME, Constants.UTSDK_LOG_SYNC_INTERVAL_TIME);
		//发送失败日志定时器
		failSendUTUrlTimer = new Timer(true);
		failSendUTUrlTask = new FailSendUTUrlTask();
		// Retries start after the same 10 s delay but repeat every 120000 ms.
		failSendUTUrlTimer.schedule(failSendUTUrlTask, Constants.UTSDK_LOG_SYNC_DELAY_TIME, Constants.UTSDK_LOG_FAIL_SYNC_INTERVAL_TIME);
	}

	/**
	 * 保存日志数据
	 * @param utUrl
	 */
	public synchronized void putUTUrl(UTUrl utUrl){
		// Saves before stacking, so the record has a row id; that id lets a later successful send
		// delete exactly this row.
		if( preSendUrlStack == null ) preSendUrlStack = new Stack<UTUrl>();		//如果即将发送的日志栈为空则将其建立

		int id = sqLiteService.saveUTUrl(utUrl); 		//将记录保存入数据库，并获取日志记录的id
		if( utUrl != null ) utUrl.setId(id);               //将id存入日志中
		preSendUrlStack.push(utUrl);					   			//存入待发送栈

		//如果待发送栈中已存入的日志记录数达到20，则启动NOW定时器发送程序

		if( preSendUrlStack.size() >= Constants.UTSDK_LOG_SYNC_QUEUE_MAX_NUMBER ){
			// The test is >= 20, so once 20 are waiting, every further put schedules another
			// immediate run until a task drains the stack. A null timer means the quit task ran,
			// and prepareAndSendUTUrl recreates both timers.
			if( sendUTUrlTimer == null ) prepareAndSendUTUrl();		// 退出后再次使用时重新启动定时器
			sendUTUrlTask = new SendUTUrlTask();
			// A one-shot run on the same timer thread, so it executes after any task already
			// running there.
			sendUTUrlTimer.schedule(sendUTUrlTask, 0);			// 为0时，立即执行发送程序
		}
	}

	/**
	 * 将未发送的日志数据保存至本地（退出程序时）
	 */
	public synchronized void quitSendUTUrl(){
		// The shutdown runs on its own daemon timer thread, so the caller returns at once and the
		// database write happens there.
		quitTimer = new Timer(true);
		quitTimer.schedule(new QuitSendUTUrlTask(), 0);
	}

	/**
	 * 删除旧的数据
	 */
	private void keepLocalLogMaxRows(){
		// selectMinId returns the smallest id among the newest 400 rows, and deleting smaller ids
		// keeps at most 400. Example: ids 1..450 give minId 51, which removes ids 1..50.
		if( sqLiteService != null ) {
			int minId = sqLiteService.selectMinId(Constants.UTSDK_LOG_LOCAL_MAX_NUMBER);
			sqLiteService.deleteUTUrlWithOperator(minId,"<");
		}
	}

	/**
	 * 给当前日志所指的URL发送一次GET请求
	 * 当发送失败时或者此时网络状态不佳时，将日志缓存至本地
	 * @param utUrl
	 * @param utUrlQueue
	 */
	private void sendAndSaveUTUrl(UTUrl utUrl, BlockingQueue utUrlQueue){
		// Blank URLs and the literal "NULL" placeholder get no request, but they still leave the
		// queue through the finally block.
		try{
			// 网络地址不为空
			if( utUrl != null && utUrl.getUrl() != null && (!utUrl.getUrl().trim().equals("")) && ( !utUrl.getUrl().trim().equals(Constants.UTSDK_LOG_PARAM_NULL_VALUE) ) ){
				// HTTPUtil decides success. Any exception here is caught below, and the record
				// still leaves the queue.
				boolean isRequestOk = HTTPUtil.isRequestOkByGet( utUrl.getUrl() );	// 发送GET请求，返回布尔值，是否发送成功
				// 发送成功，删除缓存的数据
				if( isRequestOk ) {
					sqLiteService.deleteUTUrlWithOperator(utUrl.getId(), "=");
				}
				//如果发送不成功，判断发送次数是否已用完，没用完则将日志信息存放入失败缓存栈中（3次）
				else {
					utUrl.setSendTimes( utUrl.getSendTimes() + 1 );
					// This is the count after this failure. Counts 1, 2 and 3 pass (< 4) and
					// restack the record; the fourth failure drops the row.
					if( utUrl.getSendTimes() < Constants.UTSDK_LOG_FAIL_SYNC_TIMES_MAX_NUMBER + 1){

						if( preFailUTUrlStack == null ) preFailUTUrlStack = new Stack<UTUrl>(); 		// 初始化即将发送失败的日志栈
						preFailUTUrlStack.push( utUrl ); 											// 将这条日志存放入失败栈中
						// A record with an id takes saveUTUrl's UPDATE branch, which stores the
						// new send count so it survives a restart.
						int id = sqLiteService.saveUTUrl( utUrl );									//获取该日志的id
						if( utUrl.getId() <= 0 ) utUrl.setId( id );									//将id存入日志信息

					}else{
						sqLiteService.deleteUTUrlWithOperator(utUrl.getId(), "="); 		// 如果3次都发送失败，则直接往数据库删除该数据
					}
				}
			}
		}catch( Exception e ){
			if( Constants.UTSDK_LOG_DEBUG ) Log.e(Constants.UTSDK_LOG_TAG, e.getMessage());
		}finally{
			utUrlQueue.remove(utUrl);									   //将这条日志信息移出队列（出错时也移出，否则发送循环不会结束）
		}
	}

	/*
	 * Get方法
	 */

	private SQLiteService getSqLiteService() {
		return sqLiteService;
	}

	private Stack<UTUrl> getPreSendUrlStack() {
		return preSendUrlStack;
	}

	private ArrayBlockingQueue<UTUrl> getSendUTUrlQueue() {
		return sendUTUrlQueue;
	}

	private Stack<UTUrl> getPreFailUTUrlStack() {
		return preFailUTUrlStack;
	}

	private LinkedBlockingQueue<UTUrl> getFailSendUTUrlQueue() {
		return failSendUTUrlQueue;
	}

	private String getIsConnected() {
		return isConnected;
	}

	/**
	 * 定时发送失败日志类
	 *
	 */
	class FailSendUTUrlTask extends TimerTask{

		int i = 0;

		@Override
		public void run() {
			// Exits early when no retries are pending or SDKInfoUtil reports no network. The
			// records stay stacked for the run two minutes later.
			if (preFailUTUrlStack == null || preFailUTUrlStack.isEmpty()) return;

			// 如果网络环境不通
			if( !SDKInfoUtil.isNetWorkEnable(context) ) {
				return;
			}
			try {
				//将所有失败日志信息从栈中移至队列中
				while(preFailUTUrlStack != null && !preFailUTUrlStack.isEmpty() && failSendUTUrlQueue != null){
					UTUrl utUrl = preFailUTUrlStack.pop();
					failSendUTUrlQueue.put(utUrl);
				}
				//将失败队列中的日志记录进行重复发送
				while( !failSendUTUrlQueue.isEmpty() ) {
					UTUrl tempUTUrl = null;
					try {
						tempUTUrl = failSendUTUrlQueue.peek();
					} catch (Exception e) {
						if(Constants.UTSDK_LOG_DEBUG) Log.e(Constants.UTSDK_LOG_TAG, e.getMessage());
					}
					sendAndSaveUTUrl(tempUTUrl, failSendUTUrlQueue);

				}
			} catch (Exception e) {
				if (Constants.UTSDK_LOG_DEBUG)
					Log.e(Constants.UTSDK_LOG_TAG, e.getMessage());
			}
		}

	}

	/**
	 * Runs once on the quit timer. It cancels both upload timers and sets them to null so putUTUrl
	 * can restart them, saves all stacked records in one transaction, trims the table to 400 rows,
	 * empties every buffer and then cancels its own timer.
	 */
	class QuitSendUTUrlTask extends TimerTask {

		@Override
		public void run() {
			try{
				// 终止所有定时器
				if( sendUTUrlTimer != null ) {
					sendUTUrlTimer.cancel();
					sendUTUrlTimer = null;
				}

				if( failSendUTUrlTimer != null ) {
					failSendUTUrlTimer.cancel();
					failSendUTUrlTimer = null;
				}

				List<UTUrl> utUrlList = new ArrayList<UTUrl>();
				// 将失败栈和待发送栈里面的数据取出来
				if( preFailUTUrlStack != null && !preFailUTUrlStack.isEmpty()
						&& preFailUTUrlStack != null && !preFailUTUrlStack.isEmpty()){

					while( !preFailUTUrlStack.isEmpty() ){
						UTUrl utUrl = preFailUTUrlStack.pop();
						utUrlList.add(utUrl);
					}
				}
				if( preSendUrlStack != null && !preSendUrlStack.isEmpty()
						&& preSendUrlStack != null && !preSendUrlStack.isEmpty()){
					while( !preSendUrlStack.isEmpty() ){
						UTUrl utUrl = preSendUrlStack.pop();
						utUrlList.add(utUrl);
					}
				}
				// 保存至本地
				if( utUrlList != null && utUrlList.size() > 0 && sqLiteService != null ){
					// saveUTUrlList updates the send count of records that already have an id and
					// inserts the rest.
					sqLiteService.saveUTUrlList(utUrlList);
				}

				// 优化保存本地最大日志条数
				keepLocalLogMaxRows();
				// 清空队列
				if( preSendUrlStack != null ) preSendUrlStack.clear();
				if( sendUTUrlQueue != null ) sendUTUrlQueue.clear();
				if( preFailUTUrlStack != null ) preFailUTUrlStack.clear();
				if( failSendUTUrlQueue != null ) failSendUTUrlQueue.clear();

				// 退出所有超时任务
				if( quitTimer != null ){
					// Cancelling from inside its own task is allowed: this running task is the
					// last one, and the daemon thread then ends.
					quitTimer.cancel();
					quitTimer = null;
				}
			}catch( Exception e ){
				if(Constants.UTSDK_LOG_DEBUG) Log.e(Constants.UTSDK_LOG_TAG, e.getMessage());
			}
		}

	}
	/**
	 * 定时发送日志类
	 */
	class SendUTUrlTask extends TimerTask{

		/**
		 * Has the same early exits as the retry task: nothing pending, or no network.
		 */
		@Override
		public void run() {
			//检查当前发送缓存栈里面是否有待发送日志数据
			if (preSendUrlStack == null || preSendUrlStack.isEmpty()) return;

			// 如果网络环境不通
			if( !SDKInfoUtil.isNetWorkEnable(context) ) {
				return;
			}
			//如果有待发送日志数据，且网络通畅，则进行发送
			try {
				// Records pass through the queue one at a time: put, send, then removal inside
				// sendAndSaveUTUrl. The loop also picks up records that putUTUrl pushes while it
				// runs.
				while(preSendUrlStack != null && (!preSendUrlStack.isEmpty()) && sendUTUrlQueue != null) {
					UTUrl tempUTUrl = preSendUrlStack.pop();
					sendUTUrlQueue.put(tempUTUrl);
					sendAndSaveUTUrl(tempUTUrl, sendUTUrlQueue);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (Constants.UTSDK_LOG_DEBUG)
					Log.e(Constants.UTSDK_LOG_TAG, e.getMessage());
			}

		}

	}


}
