package com.tnkfactory.ad.pub.request;

/**
 * Turns a raw reply into what the callback receives, on the request's worker thread.
 */
interface ResultTransformer {
    Object transform(Object result);
}
