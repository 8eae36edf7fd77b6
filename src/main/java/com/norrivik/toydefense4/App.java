/*
 * Application subclass that adds nothing to EngineApp's own startup.
 */
package com.norrivik.toydefense4;

import com.norrivik.engine.EngineApp;

public class App extends EngineApp {

	@Override
	public void onCreate(){
		super.onCreate();
	}


}
