package valdalia.datafetch;

/**
 * Is told on the main thread whether a request and the parsing of its answer succeeded.
 */
public interface IDDownloadDelegateI
{
	void OnDownloadSuccess(IDAsyncDataFetcherContent content);

	void OnDownloadFail(IDAsyncDataFetcherContent content);
}
