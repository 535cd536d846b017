/*
 * Creates audio operator instances by reflection from a class name, passing both parameter sets to
 * the class's public constructor that takes two FskCodeParams. It first checks a static map under
 * a key made of the class name and the input parameters' feature code, and returns the stored
 * instance when one is present.
 */
package com.a3650.fsk.audio;

import com.a3650.fsk.conversion.FskCodeParams;
import com.a3650.fsk.io.FskSocket;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class AudioOperatorFactory {

	private static HashMap<String, AudioOperatorImp> audioMap = new HashMap<String, AudioOperatorImp>();

	/**
	 * 获取音频实现
	 * 
	 * @param audioImpClassName
	 * @param minFskCodeParams
	 * @param moutFskCodeParams
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static AudioOperatorImp getAudioOperator(String audioImpClassName,
			FskCodeParams minFskCodeParams, FskCodeParams moutFskCodeParams)
			throws Exception {

		if (minFskCodeParams == null || moutFskCodeParams == null) {
			throw new FskSocket.FskSocketException("FskCodeParams is null");
		}
		AudioOperatorImp audioTempOperator = null;
		// Only the input parameters' feature code is part of the key, so the output parameters do
		// not affect lookup.
		String hashCode = audioImpClassName + ":" + minFskCodeParams.getFeatureCode();
		if (audioMap.containsKey(hashCode)) {
			audioTempOperator = audioMap.get(hashCode);
		} else {
			try {
				@SuppressWarnings("rawtypes")
				Class audioOperatorClass = Class
						.forName(audioImpClassName);
				@SuppressWarnings("unchecked")
				Constructor<AudioOperatorImp> constructor = (Constructor<AudioOperatorImp>) audioOperatorClass
						.getConstructor(FskCodeParams.class, FskCodeParams.class);
				audioTempOperator = constructor.newInstance(minFskCodeParams,
						moutFskCodeParams);
			} catch (Exception e) {
				e.printStackTrace();
				// The stack trace is printed and the same exception is rethrown to the caller.
				throw e;
			}
		}
		return audioTempOperator;
	}
}
