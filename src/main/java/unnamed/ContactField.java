/*
 * Holds one contact detail: its type, a display name, the value, a URL and an optional extra text,
 * and answers questions about its type. The types are fixed string constants compared by identity.
 * CALLABLE is not a stored type but a group covering phone, mobile and pager. The field writes
 * itself to and reads itself from a data stream in a versioned format that stores the type as its
 * position in FIELD_TYPES. format rewrites the URL to another scheme and caches each result per
 * scheme.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;

public final class ContactField {
	/**
	 * The constructor, hasType and isSameKind compare types with ==, so callers must pass these
	 * constant objects, not equal strings.
	 */
	public static final Object CALLABLE = "callable";
	public static final Object PHONE = "phone";
	public static final Object MOBILE = "mobile";
	public static final Object PAGER = "pager";
	public static final Object FAX = "fax";
	public static final Object TITLE = "title";
	public static final Object COMPANY = "company";
	public static final Object ADDRESS = "address";
	public static final Object EMAIL = "email";
	public static final Object IM = "im";
	public static final Object NOTE = "note";
	public static final Object UNKNOWN = "unknown";
	public static final Object ONE_PER_CONTACT = "onePerContact";
	public static final Object MANY = "many";
	/**
	 * Results of format, keyed by scheme.
	 */
	private final Hashtable cache;
	private final Object type;
	public final String displayName;
	/**
	 * Used by valueStartsWith, so a prefix matches only if it is already lower case.
	 */
	private final String lowerValue;
	/**
	 * The order fixes the index that write stores and read looks up; reordering changes the
	 * meaning of saved data.
	 */
	private static final Object[] FIELD_TYPES = new Object[] { PHONE, MOBILE, PAGER, FAX, TITLE, COMPANY, ADDRESS, EMAIL, IM, NOTE, UNKNOWN };
	public final String value;
	public final String url;
	public final String extra;

	public final String toString() {
		return super.toString();
	}

	public final boolean valueStartsWith(String prefix) {
		return lowerValue.startsWith(prefix);
	}

	public final boolean isCallable() {
		return hasType(CALLABLE);
	}

	public final boolean isEmail() {
		return hasType(EMAIL);
	}

	public final boolean isCompany() {
		return hasType(COMPANY);
	}

	public final boolean isTitle() {
		return hasType(TITLE);
	}

	public final boolean hasExtra() {
		if (TextUtil.isBlank(extra)) {
			return false;
		}

		return true;
	}

	// calling and writing are the field's own actions; any other link is opened
	public final boolean hasPrimaryAction() {
		return isCallable() || isEmail();
	}

	public final boolean hasSecondaryAction() {
		return url.length() != 0;
	}

	public final boolean hasAddressOrNote() {
		if (!hasType(ADDRESS) && !hasType(NOTE)) {
			return false;
		}

		return true;
	}

	/**
	 * Any callable field matches any other callable one, so a phone and a mobile count as one
	 * kind; otherwise the types must be identical.
	 */
	public final boolean isSameKind(ContactField other) {
		if (!hasType(CALLABLE)) {
			if (type != other.type) {
				return false;
			}

			return true;
		}

		return other.hasType(CALLABLE);
	}

	public final void write(DataOutput output) throws IOException {
		// serialization format version
		output.writeInt(1);
		output.writeInt(MailController.indexOf(FIELD_TYPES, type));
		output.writeUTF(displayName);
		output.writeUTF(value);
		output.writeUTF(url);
		// A flag precedes the extra text so that null survives a write and read.
		boolean hasExtra = this.extra == null ? false : true;
		output.writeBoolean(hasExtra);

		if (hasExtra) {
			output.writeUTF(this.extra);
		}
	}

	/**
	 * Any version other than 1 ends in an IOException; an index outside FIELD_TYPES throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ContactField read(DataInput input) throws IOException {
		int version = input.readInt();

		if (version == 1) {
			int index = input.readInt();
			Object type = FIELD_TYPES[index];
			String name = input.readUTF();
			String value = input.readUTF();
			String url = input.readUTF();
			String extra;

			if (!input.readBoolean()) {
				extra = null;
			} else {
				extra = input.readUTF();
			}

			return new ContactField(type, name, value, url, extra);
		}

		throw new IOException();
	}

	public ContactField(Object type, String name, String value, String url, String extra) {
		cache = new Hashtable();
		this.type = type;
		this.displayName = name;
		this.value = value;
		lowerValue = value.toLowerCase();
		this.url = url;
		this.extra = extra;
		// Only the eleven listed types pass; anything else, CALLABLE included, throws a
		// RuntimeException.
		Object multiplicity;

		if (type == TITLE || type == COMPANY || type == NOTE) {
			multiplicity = ONE_PER_CONTACT;
		} else if (type == PHONE || type == MOBILE || type == PAGER || type == FAX || type == ADDRESS || type == EMAIL || type == IM || type == UNKNOWN) {
			multiplicity = MANY;
		} else {
			throw new RuntimeException("Unexpected field type: " + type);
		}
	}

	/**
	 * Returns the URL unchanged when it already starts with the scheme; otherwise it replaces
	 * everything up to the first colon, so scheme "sms:" and URL "tel:123" give "sms:123". A URL
	 * with no colon throws.
	 */
	public final String format(String scheme) {
		if (url.startsWith(scheme)) {
			return url;
		}

		String address = (String)cache.get(scheme);

		if (address == null) {
			int colon = url.indexOf(58);

			if (colon == -1) {
				throw new RuntimeException("URL is malformed: " + url);
			}

			address = scheme + url.substring(colon + 1);
			cache.put(scheme, address);
		}

		return address;
	}

	/**
	 * For CALLABLE the answer is true for phone, mobile and pager; any other kind must be in
	 * FIELD_TYPES or a RuntimeException is thrown, and it then matches only this field's own type.
	 */
	public final boolean hasType(Object kind) {
		if (kind != CALLABLE) {
			boolean found = MailController.indexOf(FIELD_TYPES, kind) != -1;

			if (!found) {
				throw new RuntimeException("Unexpected type: " + kind);
			}

			if (kind == type) {
				return true;
			}
		} else if (type == PHONE || type == MOBILE || type == PAGER) {
			return true;
		}

		return false;
	}
}
