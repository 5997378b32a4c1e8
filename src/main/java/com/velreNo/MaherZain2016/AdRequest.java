package com.velreNo.MaherZain2016;

/**
 * The options of one ad request; no network here reads any.
 */
final class AdRequest {
}
