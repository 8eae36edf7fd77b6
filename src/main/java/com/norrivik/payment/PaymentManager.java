/*
 * Singleton that coordinates the payment systems. It keeps the systems keyed by name, the named
 * purchase requests built from the XML configuration, and two FIFO queues for pending requests and
 * responses. tryBuy queues a configured request. Each process() call then posts at most one
 * request and one response to the Handler saved in onCreate, and records the posted request as
 * active. The intended call order is addSystem, load, onCreate, then tryBuy/process. Lifecycle
 * calls and activity results are passed on to every system.
 */
package com.norrivik.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norrivik.engine.Log;
import com.norrivik.payment.interfaces.IActivityStateListener;
import com.norrivik.payment.interfaces.IRequest;
import com.norrivik.payment.interfaces.IRequestBuilder;
import com.norrivik.payment.interfaces.IRequestFilter;
import com.norrivik.payment.interfaces.IResponse;
import com.norrivik.payment.interfaces.ISystem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PaymentManager implements IActivityStateListener {
	/**
	 * Created lazily on the first getInstance call.
	 */
	private static PaymentManager	inst = null;
	/**
	 * Set in onCreate, and process() posts through it, so process() must not run before onCreate.
	 */
	private Handler					handler = null;

	public static PaymentManager getInstance(){
		if (inst == null) {
			inst = new PaymentManager();
		}
		return inst;
	}
	
	/**
	 * An unknown name makes getRequest return null, and the resulting exception is reported
	 * through Error.processException with the name and multiplier. The request returned by
	 * setMultiplier is the one that gets queued.
	 */
	public static void tryBuy(String name, float multiplier) {
		Log.d("payment", "Try buy: " + name);
		try {
			final PaymentManager me = PaymentManager.getInstance();
			IRequest request = me.getRequest(name);
			request = request.setMultiplier(multiplier);
			me.postRequest(request);
		}
		catch (Exception ex) {
			com.norrivik.engine.Error.processException(String.format("tryBuy (%s, %f)", name, multiplier), ex);
		}
	}
	
	public static void tryProcess() {
		PaymentManager me = PaymentManager.getInstance();
		me.process();
	}
	
	private PaymentManager() {
	}

	/**
	 * Systems are keyed by getName(), so adding a second system with the same name replaces the
	 * first one.
	 */
	public void addSystem(ISystem system) {
		systemsList.put(system.getName(), system);
	}
	
	/**
	 * Returns the first match in HashMap iteration order, which is unspecified. When several
	 * requests match, which one comes back is not predictable.
	 */
	public IRequest getRequest(IRequestFilter filter){
		for ( IRequest r : requestsList.values() ) {
			if ( filter.accept(r) ) {
				return r;
			}
		}
		return null;
	}
	
	public List<IRequest> getAllRequests(String systemName) {
		List<IRequest> res = new ArrayList<IRequest>();
		for ( IRequest r : requestsList.values() ) {
			if ( r.getPaymentSystemName().equals(systemName) ) {
				res.add(r);
			}
		}
		return res;		
	}
	
	
	/**
	 * Searches the active requests in the order process() added them.
	 */
	public IRequest getActiveRequest(IRequestFilter filter){
		for ( IRequest r : activeRequests ) {
			if ( filter.accept(r) ) {
				return r;
			}
		}
		return null;
	}
	
	/**
	 * Active requests stay in the list until this is called, because process() only adds to it.
	 */
	public void removeActiveRequest(IRequest r) {
		activeRequests.remove(r);
	}

	public IRequest getRequest(String name){
		return requestsList.get(name);
	}

	/**
	 * Only direct children of the root named "payments" or "systems" are read, and they are read
	 * in document order. Any parse or loading exception is reported, and the stream is closed in
	 * every case.
	 */
	public void load(InputStream xml_stream) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder doc = factory.newDocumentBuilder();
			Document dom = doc.parse(xml_stream);
			
			Element root = dom.getDocumentElement();
			NodeList items = root.getChildNodes();
			
			for(int i =0; i < items.getLength(); i++){ 
				Node item = items.item(i);
				if(item.getNodeName().equals("payments")){
					loadPayments(item);  
				}
				else if(item.getNodeName().equals("systems")){
					loadSystems(item);
				}
			}
		} catch (Exception e) {
			com.norrivik.engine.Error.processException(null, e);
		} finally {
			try {
				xml_stream.close();
			} catch (Exception e) {
			}
		}
	}
	

	@Override
	public void onCreate(Context context, Handler handler) {
		// The handler is stored before the systems are created, so it is already in place when
		// process() runs.
		this.handler = handler;
		
		for (ISystem sys : systemsList.values()) {
			sys.onCreate(context, handler);
		}
	}

	@Override
	public void onDestroy(Context context, Handler handler) {
		for (ISystem sys : systemsList.values()) {
			sys.onDestroy(context, handler);
		}		
	}

	@Override
	public void onPause(Context context, Handler handler) {
		for (ISystem sys : systemsList.values()) {
			sys.onPause(context, handler);
		}		
	}

	@Override
	public void onResume(Context context, Handler handler) {
		for (ISystem sys : systemsList.values()) {
			sys.onResume(context, handler);
		}		
	}

	@Override
	public void onStart(Context context, Handler handler) {
		for (ISystem sys : systemsList.values()) {
			sys.onStart(context, handler);
		}		
	}

	@Override
	public void onStop(Context context, Handler handler) {
		for (ISystem sys : systemsList.values()) {
			sys.onStop(context, handler);
		}		
	}

    /**
     * Null responses are dropped. The queue is locked because process() locks it as well.
     */
    public void postResponse(IResponse response) {
		if (response != null) {
			synchronized (responses) {
				responses.add(response); 
			}
		}
    }
    
    /**
     * Takes at most one request and one response per call. The request is added to activeRequests
     * before it is posted, so getActiveRequest can find it while it runs on the handler.
     * handler.post takes a Runnable, so requests and responses run on the handler's thread.
     */
    public void process() {
    	synchronized (requests) {
    		IRequest request = requests.poll();
    		if (request != null) {
        		activeRequests.add(request);
        		handler.post(request);
    		}
		}

    	synchronized (responses) {
			IResponse response = responses.poll();
	    	if (response != null) {
	    		handler.post(response);
	    	}
		}
    }    
    
	/**
	 * The request is stored under its own getName(), and a later request with the same name
	 * replaces the earlier one.
	 */
	private void addRequest(IRequest request) {
		requestsList.put(request.getName(), request);
	}
	
	public ISystem getSystem(String name){
		return systemsList.get(name);
	}

	/**
	 * Each child element's tag names the system, and its "name" attribute is required. Every
	 * attribute, including name, is passed to that system's builder, and then one request is
	 * created. For example, an element with tag T and attributes name="gold" and sku="s1" calls
	 * set("name","gold") and set("sku","s1") on the builder of system T. Text and comment nodes
	 * have no attributes in DOM, so they are skipped. Unknown tags and empty names are skipped as
	 * well.
	 */
	private void loadPayments(Node node){
		NodeList items = node.getChildNodes();
		for (int i = 0; i < items.getLength(); i++){
			Node item = items.item(i);
			NamedNodeMap attrs = item.getAttributes();
			if(attrs == null){
				continue;
			}
			
			String name = null;
			String type = null;
			Node nname = attrs.getNamedItem("name");
			if (nname == null) {
				continue;
			}
			
			name = nname.getNodeValue();
			type = item.getNodeName();
			
			if(name==null || name.length()==0 || type == null || type.length()==0) {
				continue;
			}
			
			ISystem system = getSystem(type);
			if(system == null){
				continue;
			}
			
			IRequestBuilder builder = system.getRequestBuilder();
			if(builder == null){
				continue;
			}
			
			for(int j = 0; j < attrs.getLength(); j++){
				Node attr = attrs.item(j);
				builder.set(attr.getNodeName(), attr.getNodeValue());
			}
			
			addRequest(builder.createRequest());
		}
	}

	/**
	 * Each child element's tag names a registered system, and all of its attributes are passed to
	 * that system's set(). Unknown tags and non-element nodes are skipped.
	 */
	private void loadSystems(Node node){
		
		NodeList items = node.getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			
			Node item = items.item(i);
			NamedNodeMap attrs = item.getAttributes();
			if(attrs == null){
				continue;
			}

			String type = null;
			type = item.getNodeName();
			if(type == null || type.length()==0) {
				continue;
			}
			
			ISystem system = getSystem(type);
			if(system == null){
				continue;
			}
			
			for(int j = 0; j < attrs.getLength(); j++){
				Node attr = attrs.item(j);
				system.set(attr.getNodeName(), attr.getNodeValue());
			}
		}		
	}

	/**
	 * Only tryBuy calls this. A null request is logged but never queued.
	 */
	private void postRequest(IRequest request) {
		Log.d("payment", "Post request: " + request);
		
		if (request != null) {
			synchronized (requests) {
				requests.add(request); 
			}
		}		
    }
	
	/**
	 * Every system is called even after one returns true, and the results are OR-combined.
	 */
	@Override
	public boolean onActivityResult(Context context, int requestId,
			int resultCode, Intent data) {
		boolean res = false;
		for (ISystem sys : systemsList.values()) {
			res |= sys.onActivityResult(context, requestId, resultCode, data);
		}
		return res;
	}
	
	/**
	 * Only systems whose name equals the transaction's paymentSystem are called.
	 */
	public void purchaseProcessed(PaymentTransaction pt) {
		for (ISystem sys : systemsList.values()) {
			if (sys.getName().equals(pt.paymentSystem)) {
				sys.purchaseProcessed(pt);
			}
		}		
	}
	
	/**
	 * Needs both the sku and the system name to match. Returns the first hit in HashMap order, or
	 * null if nothing matches.
	 */
	public String getRequestNameBySku(String systemName, String sku) {
		for (IRequest request : requestsList.values()) {
			if (request.getSku().equals(sku) && request.getPaymentSystemName().equals(systemName)) {
				return request.getName();
			}
		}
		return null;
	}

	/**
	 * Field initializers run before the constructor body, so these collections already exist when
	 * the singleton is created even though they are declared last.
	 */
	private final List<IRequest>   activeRequests = new ArrayList<IRequest>();
	
	/**
	 * Every access to each queue is synchronized on the queue object itself.
	 */
	private final Queue<IRequest>  requests = new LinkedList<IRequest>();
	private final Queue<IResponse> responses = new LinkedList<IResponse>();
	private final Map<String, IRequest> requestsList = new HashMap<String, IRequest>();
	private final Map<String, ISystem> systemsList = new HashMap<String, ISystem>();
}
