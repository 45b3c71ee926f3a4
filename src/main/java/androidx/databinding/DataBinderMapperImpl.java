package androidx.databinding;

/**
 * DataBindingUtil creates this class by name; the databinding compiler would generate it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Registers this module's mapper so each of its layouts resolves to its own binding class.
     */
    DataBinderMapperImpl() {
        addMapper(new com.common.loud.DataBinderMapperImpl());
    }
}
