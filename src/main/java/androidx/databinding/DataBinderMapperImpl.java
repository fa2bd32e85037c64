package androidx.databinding;

/**
 * Written by hand in place of the data-binding compiler's output: DataBindingUtil's mapper,
 * which hands each layout of the app to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new br.com.fenvitia.jshtv.DataBinderMapperImpl());
  }
}
