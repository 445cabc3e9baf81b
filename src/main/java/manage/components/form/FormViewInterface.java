/*
 * Typed value access plus the model path FormView binds each field by.
 */
package manage.components.form;

public interface FormViewInterface <T>{
    T getValue();
    void setValue(T value);
    String getPathModel();
}
