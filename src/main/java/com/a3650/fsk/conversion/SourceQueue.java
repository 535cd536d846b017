/*
 * Buffers byte packets first in, first out in a ring of DataNode objects that starts with eight
 * nodes and grows by one when a put finds every node holding unread data. put copies the packet
 * into the node at inputNode and moves forward. get returns the rest of the packet at getNode,
 * while read copies across packet boundaries and tracks a partly read packet through readIndex.
 * put, get, read, empty, size and clear all lock on the poolSize object, whose reference never
 * changes, so one instance can be shared by producer and consumer threads. Nodes are reused and
 * never removed.
 */
package com.a3650.fsk.conversion;

import com.a3650.fsk.lib.Logger;

import java.util.Arrays;

/** 双向循环队列,容量不足时自动扩容,只能尾增头取,元素为byte[].<br/>
 *  	入队列,将数据复制到双向队列的尾部节点;<br/>
 *  	<br/>
 *  	出队列,移动双向队列的头部,获取数据;<br/>
 */
public class SourceQueue{

	static Logger logger = Logger.getLogger(SourceQueue.class);

	/**数据节点*/
	public static class DataNode{
		private DataNode nextNode = null;
		private DataNode proNode = null;
		private byte[] mData = null;
		private int nodeIndex = 0;
		
		private int dataLength = 0;
		
		/**更新数据
		 * @param data
		 * @param offset
		 * @param nLength
		 * @return
		 */
		public boolean updateData(byte[] data, int offset, int nLength){
			boolean result = false;
			// Rejects null data or a length larger than what follows offset. The node's buffer is
			// reused when big enough; dataLength, not mData.length, marks where the packet ends,
			// and the tail is zeroed.
			if(data != null && nLength <= (data.length - offset)){
				dataLength = nLength;
				if(mData == null || mData.length < dataLength){
					mData = new byte[dataLength];
				}
				System.arraycopy(data, offset, mData, 0, dataLength);
				Arrays.fill(mData, dataLength, mData.length, (byte)0);
				result = true;
			}
			return result;
		}
		
		public boolean updateData(byte[] data){
			return updateData(data, 0, data.length);
		}
		
		public DataNode(){
			
		}
		
		public DataNode(int index){
			nodeIndex = index;
		}
		
		public DataNode(DataNode nx, DataNode pr){
			nextNode = nx;
			proNode = pr;
		}
		
		public DataNode(byte[] data, DataNode nx, DataNode pr) {
			dataLength = data.length;
			mData = new byte[dataLength];
			System.arraycopy(data, 0, mData, 0, dataLength);
			nextNode = nx;
			proNode = pr;
		}
		
		public void setNextNode(DataNode nextNode) {
			this.nextNode = nextNode;
		}
		
		public byte[] getMData() {
			return mData;
		}
		
		public DataNode getNextNode() {
			return nextNode;
		}
		
		public void setProNode(DataNode proNode) {
			this.proNode = proNode;
		}
		
		public DataNode getProNode() {
			return proNode;
		}
		
	}
	
	/**
	 * Wrapping the pool size in an object gives the queue a fixed monitor to synchronize on while
	 * the count itself changes.
	 */
	private class IntegerClass{
		int value = 0;	//默认值
		public IntegerClass(int value){
			this.value = value;
		}
	}
	
	private DataNode inputNode = null;	//输入数据节点
	private DataNode getNode = null;	//获取数据节点
	private int setIndex = 0;
	private int getIndex = 0;
	private int leastLength = 0;		//目前队列中有数据的分组个数
	private IntegerClass poolSize = new IntegerClass(8);		//原始数据包池大小,默认8
	
	private int readIndex = 0;			//读取数据索引位置,有可能数据没读完就开始读下一份数据,则需要同步索引位置
	private int readLength = 0;		//读取数据标志
	
	public SourceQueue(){
		//创建双向队列
		inputNode = new DataNode(0);
		getNode = inputNode;
		init();
	}
	
	/** 初始化<br/>
	 *  初始化双向队列
	 */
	private void init(){
		// Builds the ring by inserting nodes 1..7 after the current tail. Afterwards inputNode
		// steps from node 7 back to node 0, so writing and reading start on the same node.
		inputNode.setNextNode(inputNode);
		inputNode.setProNode(inputNode);
		for(int nIndex = 1; nIndex < poolSize.value; nIndex ++){
			DataNode node = new DataNode(nIndex);
			node.setNextNode(inputNode.getNextNode());
			node.setProNode(inputNode);
			node.getNextNode().setProNode(node);
			inputNode.setNextNode(node);
			inputNode = node;
		}
		inputNode = inputNode.getNextNode();
	}
	
	/**存数据到队列<br/>
	 * 往数据池往放置一包data
	 * @param data
	 */
	public void put(byte[] data){
		put(data, 0, data.length);
	}
	
	/**存数据到队列<br/>
	 * 往数据池往放置一包data
	 * @param data
	 * @param offset
	 * @param nLength
	 */
	public void put(byte[] data, int offset, int nLength){
		synchronized (poolSize) {	//防止多线程同时获取数据
			// Equal indices with data queued means every node holds unread data. The new node is
			// linked in just before inputNode, and inputNode and setIndex stay where they are.
			if(getIndex == setIndex && leastLength > 0){
				//扩容,插在存放数据位置前面
				poolSize.value ++;
				DataNode temp = new DataNode(inputNode, inputNode.getProNode());
				temp.updateData(data, offset, nLength);
				//修改指针
				temp.getProNode().setNextNode(temp);
				inputNode.setProNode(temp);
			}else {
				inputNode.updateData(data, offset, nLength);
				//移动索引
				inputNode = inputNode.getNextNode();
				setIndex = (++ setIndex) % poolSize.value;
			
			}
			leastLength ++;
		}
	}
	
	/**获取当前数据包中剩余未读的数据
	 * <pre>
	 * 队列为空时返回null
	 */
	public byte[] get(){
		byte[] temp = null;
		synchronized (poolSize) {	//防止多线程同时获取数据
			if(leastLength > 0){
				temp = new byte[getNode.dataLength - readIndex];
				System.arraycopy(getNode.getMData(), readIndex, temp, 0, temp.length);
				getNode = getNode.getNextNode();
				getIndex = (++ getIndex) % poolSize.value;
				leastLength --;
				readIndex = 0;
			}
		}
		return temp;
	}
	
	public int read(byte[] buffer){
		if(buffer == null){
			return -1;
		}
		return read(buffer, 0, buffer.length);
	}
	
	/**读取数据
	 * <pre>
	 * 	功能:将队列中的数据存到buffer中
	 * 	
	 * @param buffer
	 * @param offset
	 * @param nLength
	 * @return
	 * 		返回 -1 代表参数数据不合法或队列中没有数据
	 * 		返回 大于0 代表成功获取了这么多的数据
	 */
	public int read(byte[] buffer, int offset, int nLength){
		if(buffer == null || nLength > buffer.length - offset){
			return -1;
		}
		// This local counts the bytes still wanted and shadows the field; this.leastLength is the
		// count of whole packets.
		int leastLength = nLength;
		synchronized (poolSize) {	//防止多线程同时获取数据
			// The value -1 survives only when the queue has no packets, which gives the documented
			// empty result.
			readLength = -1;
			while(leastLength > 0 && this.leastLength > 0){
				byte[] tempData = getNode.getMData();
				// Each pass copies the smaller of the bytes wanted and the bytes left in the
				// current packet. Example: with packets of 4 and 5 bytes and a request of 6, it
				// copies 4, finishes the first packet, then copies 2 and leaves readIndex at 2, so
				// a later get returns the last 3.
				if(getNode.dataLength - readIndex < leastLength){
					leastLength = getNode.dataLength - readIndex;
				}
				System.arraycopy(tempData, readIndex, buffer, offset, leastLength);
				readIndex += leastLength;
				if(readIndex == getNode.dataLength){
					//数据取完了,需要更新当前取数据位置,取数据索引加一,剩余队列数据减一
					readIndex = 0;
					this.leastLength --;
					getIndex = (++ getIndex) % poolSize.value;
					getNode = getNode.getNextNode();
				}
				readLength = readLength < 0 ? 0 : readLength;
				readLength += leastLength;
				offset += leastLength;
				leastLength = nLength - readLength;
			}
			return readLength;
		}
	}
	
	/**是否数据队列为空
	 * @return
	 */
	public boolean empty(){
		synchronized (poolSize) {
			// This counts whole packets, so a partly read packet still counts until its last byte
			// is taken.
			return leastLength <= 0;
		}
	}
	
	/**获取剩余分组数
	 * @return
	 */
	public int size(){
		synchronized (poolSize) {
			return leastLength;
		}
	}
	
	/**清空所有数据
	 * <pre>
	 * 不改变数据池数据包的大小,只是重置计数
	 */
	public void clear(){
		synchronized (poolSize) {
			// The read position moves to the write node and readIndex resets with the counters.
			getNode = inputNode;
			readIndex = 0;
			leastLength = 0;
			setIndex = 0;
			getIndex = 0;
		}
	}
	
	public static void main(String[] args) {
		SourceQueue sourceQueue = new SourceQueue();
		// Seven packets of 4 to 10 bytes fit the initial eight nodes without growth, and all 49
		// bytes come back from a single read into the 100-byte buffer.
		for(int nIndex = 4; nIndex <= 10; nIndex ++){
			byte[] data = new byte[nIndex];
			for(int nIndex2 = 0; nIndex2 < data.length; nIndex2 ++){
				data[nIndex2] = (byte)(nIndex2);
				System.out.print(data[nIndex2] + ",");
			}
			System.out.println();
			sourceQueue.put(data);
		}
		
		System.out.println();
		
		byte[] temp = new byte[100];
		while(!sourceQueue.empty()){
			int len = sourceQueue.read(temp);
			if(len > 0){
				System.out.println("length:" + len);
				for(int nIndex = 0; nIndex < len; nIndex ++){
					byte aData = temp[nIndex];
					System.out.print(temp[nIndex] + ",");
				}
				System.out.println();
			}

		}
		System.out.println("end  :" + System.currentTimeMillis());
		System.out.println("================");
	}
	
}
