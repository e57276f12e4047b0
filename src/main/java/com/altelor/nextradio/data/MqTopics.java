/*
 * Plain holder for an exchange name and a topic name, both initially null.
 */
package com.altelor.nextradio.data;

public class MqTopics {
	public String exchangeName;
	public String topicName;
	
	public MqTopics(){
		
	}

}
