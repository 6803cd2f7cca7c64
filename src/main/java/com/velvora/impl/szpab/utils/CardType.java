package com.velvora.impl.szpab.utils;

/**
 * One type code of a card, as CardInfo keeps them in its type list.
 */
public class CardType {
	private String cardType;

	public String getCardType() {
		return cardType;
	}
}
