package com.ibm.tivoli.maximo.notification;

/**
 * A notification message template (a notfmsgtemplate row): a text with :attribute binds, or
 * message properties.
 */
public class MessageTemplateInfo
{
	private final String name;
	private final String messageText;
	private final String messageProps;

	/**
	 * A null text or null properties means that part is absent. isTextMessage relies on this.
	 */
	public MessageTemplateInfo(String name, String messageText, String messageProps)
	{
		this.name = name;
		this.messageText = messageText;
		this.messageProps = messageProps;
	}

	public String getName()
	{
		return name;
	}

	public String getMessageText()
	{
		return messageText;
	}

	public String getMessageProps()
	{
		return messageProps;
	}

	/** A template with a text (and no properties) gives a text message. */
	public boolean isTextMessage()
	{
		// A template with both a text and properties, or with neither, is not a text message.
		return messageText != null && messageProps == null;
	}
}
