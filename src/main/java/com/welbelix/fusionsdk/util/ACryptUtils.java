/*
 * Wraps request parameters in two layers of Base64 with random padding, and unwraps responses
 * built the same way. Each layer swaps '=' for '|' and adds a run of 10 to 20 random characters,
 * storing the run's length as two digits at the opposite end. That length is what lets
 * requestResponseDecrypt strip the padding without any separator. Both methods swallow exceptions
 * and return an empty string.
 */
package com.welbelix.fusionsdk.util;

import java.util.Random;

public class ACryptUtils {
	
	/**
	 * Inner layer is random prefix, Base64 and then the length; outer layer is the length, Base64
	 * and then a random suffix. For m=15 the result reads "15", then the outer Base64, then 15
	 * random characters.
	 */
	public static String requestParamsEncrypt(MkJsonObject paramsJsonObject){
		String rresultString="";
			try {
			// Text is converted with the platform default charset here and when decoding.
			String paramsString = paramsJsonObject.toString();
			
			String encBase64String = new String(Base64Utils.encode(paramsString.getBytes()));
			String replaceString = encBase64String.replace("=", "|");
			int randomChar = ACryptUtils.randomChar();
			String addRandomString = ACryptUtils.randomString(randomChar)+replaceString+String.valueOf(randomChar);
			String encBase64String2 = Base64Utils.encode(addRandomString.getBytes());
			String replaceString2 = encBase64String2.replace("=", "|");
			int randomChar2 = ACryptUtils.randomChar();
			String addRandomString2 = String.valueOf(randomChar2)+replaceString2+ACryptUtils.randomString(randomChar2);
			rresultString=addRandomString2;
			} catch (Exception e) {
				e.printStackTrace();
			}
		return rresultString;
	}
	
	public static String requestResponseDecrypt(String string){
		String resultsString="";
		try {
			// Reverses the outer layer: the first two digits give the number of trailing random
			// characters. For example, "15..." drops 2 leading and 15 trailing characters before
			// decoding.
			String firstChar1 = string.substring(0, 2);
			int endNumLength1 = Integer.parseInt(firstChar1);
			String pureString1 = string.substring(2, string.length()-endNumLength1);
			String replaceString1 = pureString1.replace("|", "=");
			String decBase64String1 = new String(Base64Utils.decode(replaceString1));
			
			// The inner layer keeps its count at the end, so the last two digits give the length
			// of the random prefix to skip.
			String firstChar2 = decBase64String1.substring(decBase64String1.length()-2, decBase64String1.length());
			Integer endNumLength2 = Integer.parseInt(firstChar2);
			String pureString2 = decBase64String1.substring(endNumLength2, decBase64String1.length()-2);
			String replaceString2 = pureString2.replace("|", "=");
			String decBase64String2 = new String( Base64Utils.decode(replaceString2));
			resultsString=decBase64String2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	   return resultsString;
	}

	/**
	 * 生成10到20之间的随机长度（两位数）
	 * @return
	 */
	private static  int randomChar() {
		int max = 20;
		int min = 10;
		Random random = new Random();
		// nextInt(20)+1 gives 1..20, modulo 11 gives 0..10, and adding 10 gives 10..20, so the
		// value always has the two digits the length fields need.
		return ((random.nextInt(max)+1)%(max-min+1)+min);
	}

 	  private static char numbersAndLetters[] = ("123456789"
               + "abcdefghijklmnopqrstuvwxyz"
               + "123456789"
               + "ABCDEFGHIJKLMNOPQRSTUVWXYZ").toCharArray();
    /**
    * 生成随机字符串方法
    *
    * @param randomLength  字符串长度
    * @return
    */
    private static String randomString(int randomLength) {
        StringBuffer randomString = new StringBuffer();
        Random random = new Random();
        for (int i = 0; i < randomLength; i++) {
            int number = random.nextInt(numbersAndLetters.length - 1);
            randomString.append(numbersAndLetters[number]);
        }
        return randomString.toString();
    }
}
