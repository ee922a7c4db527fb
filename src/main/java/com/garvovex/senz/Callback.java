package com.garvovex.senz;

import valdalia.datafetch.IDAsyncDataFetcherContent;
import valdalia.datafetch.IDDataController;
import valdalia.datafetch.IDDownloadDelegateI;

/**
 * Receives the answer of a request. Data sets the parser before the request is sent; onResponse gets it on the
 * main thread together with whether the request and the parsing succeeded.
 *
 * @param <T> The parser of the answer
 */
public abstract class Callback<T> implements IDDownloadDelegateI
{
    public T parser;

    protected abstract void onResponse(boolean success, T parser);

    @Override
    public void OnDownloadSuccess(IDAsyncDataFetcherContent content)
    {
        onResponse(true, parser);
    }

    @Override
    public void OnDownloadFail(IDAsyncDataFetcherContent content)
    {
        onResponse(false, parser);
    }

    /**
     * Readies the callback to be handed to the next request: answers of earlier requests that were not delivered
     * yet are dropped.
     */
    public void reset()
    {
        IDDataController.cancel(this);
    }
}
