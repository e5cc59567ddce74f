// Stand-in for the GeTui push SDK (com.igexin.sdk), which no registry serves: only the members this app calls; no push server.
package com.igexin.sdk.message;

/** A pushed message: its id and raw payload. */
public class GTTransmitMessage
{
	private final String m_payloadId;
	private final byte[] m_payload;

	public GTTransmitMessage(String payloadId, byte[] payload)
	{
		m_payloadId = payloadId;
		m_payload = payload;
	}

	public String getPayloadId()
	{
		return m_payloadId;
	}

	public byte[] getPayload()
	{
		return m_payload;
	}
}
