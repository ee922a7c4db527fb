package valdalia.datafetch;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests off the main thread and tells their delegates the outcome on the main thread.
 */
public abstract class IDDataController
{
	/**
	 * The kind of data a request answers with.
	 */
	public enum IDDataControllerDataType
	{
		JSON
	}

	private static Handler mainHandler;
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread thread = new Thread(runnable, "IDDataController");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Must be called once before the first request, with any context of the app.
	 */
	public static void init(Context context)
	{
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Drops the outcomes queued for the delegate that it was not told yet.
	 */
	public static void cancel(IDDownloadDelegateI delegate)
	{
		if (mainHandler != null)
			mainHandler.removeCallbacksAndMessages(delegate);
	}

	public abstract String getNewestVersionForDataSource(IDDataSource source);

	public abstract void OnDataLoadSuccesfull(IDAsyncDataFetcherContent result);

	public abstract void OnDataLoadProgressUpdate(int value, String filename);

	public abstract void OnDataLoadSuccesfull(String filename);

	public abstract void OnDataLoadFail();

	/**
	 * Sends a request whose answer is JSON. The URL already holds the GET parameters; POST and PUT requests carry
	 * the POST parameters as a JSON body.
	 *
	 * @param url The full URL of the request
	 * @param params The parameters, headers and timeouts
	 * @param fileName The file the answer belongs to, if any
	 * @param name The name of the request, used in the log
	 * @param dataType The kind of data answered
	 * @param mode The HTTP method
	 * @param delegate Told on the main thread whether the request and the parsing succeeded
	 * @param streamParser Reads the answer
	 * @return False if the parameters are not valid for the request, which is then not sent
	 */
	public boolean fetchJsonAndGetBoolean(String url, IDRequestParams params, String fileName, String name, IDDataControllerDataType dataType, IDAsyncDataFetcherContent.AsyncDataFetcherRequestMode mode, final IDDownloadDelegateI delegate, IDDataParser streamParser)
	{
		if (!IDHelper.validateRequestParams(params, mode))
			return false;
		final IDAsyncDataFetcherContent content = new IDAsyncDataFetcherContent(url, params, name, mode, streamParser);
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final boolean success = content.fetch();
				mainHandler.postAtTime(new Runnable()
				{
					@Override
					public void run()
					{
						if (success)
						{
							OnDataLoadSuccesfull(content);
							delegate.OnDownloadSuccess(content);
						}
						else
						{
							OnDataLoadFail();
							delegate.OnDownloadFail(content);
						}
					}
				}, delegate, SystemClock.uptimeMillis());
			}
		});
		return true;
	}
}
