/*
 * Wraps the text of one vCard. equals and hashCode use that text alone, so identical cards
 * collapse to one entry in a Set. VcardContactManager builds entries both from .vcf files and from
 * device contacts.
 */
package com.evrotia.go.backup.pro.lib.contacts;

/**
 * One contact as the text of its vCard (BEGIN:VCARD .. END:VCARD, lines joined by CRLF). Two
 * entries are equal when their texts are.
 */
public class ContactEntry {
	/**
	 * Package-private so VcardContactManager reads and writes the text directly; a difference in
	 * line order or spacing makes cards unequal.
	 */
	final String text;

	public ContactEntry(String text) {
		this.text = text;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ContactEntry && text.equals(((ContactEntry) o).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
