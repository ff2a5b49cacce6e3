package vue.exam.core.content;

import com.dorlera.util.Validator;

/**
 * A metadata record of an exam store: a name, a type and a subtype, which for a custom record is
 * its value. Two records are equal when their names and types are.
 */
public class MetadataRecord {

    private final String name;
    private final MetadataType type;
    private final String subtype;

    public MetadataRecord(final String name, final MetadataType type, final String subtype) {
        Validator.notNull("name", name);
        Validator.notNull("type", type);
        this.name = name;
        this.type = type;
        this.subtype = subtype;
    }

    /**
     * A custom record holding the value as its subtype.
     */
    public static MetadataRecord makeCustomRecord(final String name, final String value) {
        return new MetadataRecord(name, MetadataType.CUSTOM, value);
    }

    public String getName() {
        return name;
    }

    public MetadataType getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof MetadataRecord && name.equals(((MetadataRecord) other).name)
                && type == ((MetadataRecord) other).type;
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + type.hashCode();
    }

    @Override
    public String toString() {
        return type + ":" + name + "=" + subtype;
    }
}
