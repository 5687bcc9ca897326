package com.ibm.tivoli.maximo.cos;

import psdi.util.MXException;

/**
 * A cloud object storage: buckets, and files kept in them.
 */
public interface COSApi
{
	boolean doesBucketExist(String bucketName) throws MXException;

	void createBucket(String bucketName) throws MXException;

	void deleteBucket(String bucketName) throws MXException;

	/**
	 * Stores data under fileName in the bucket, tagged with the given MIME type.
	 */
	void uploadFile(String bucketName, String fileName, String mimeType, byte[] data) throws MXException;

	void deleteFile(String bucketName, String fileName) throws MXException;
}
