package manage.components.form;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

import manage.Utility;

import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Reflection helpers that read and write fields by name or by SerializedName, and walk dotted
 * paths through nested objects.
 */
public final class FieldHelper{

    /**
     * Tries the declared Java name first, then a SerializedName match, then the superclass; null
     * when none has it.
     */
    public static Field getField(Class<?> c, String fieldName) {
        Field field = null;
        try {
            field = c.getDeclaredField(fieldName);
        } catch (Exception e) {
            // Found before the superclass is tried, so a subclass annotation hides a parent field
            // of the same name.
            field = FieldHelper.getFieldForAnnotation(c, fieldName);
            if (field == null && c.getSuperclass() != null) {
                field = getField(c.getSuperclass(), fieldName);
            }
        }
        return field;
    }

    /**
     * Set a field to an arbitrary value
     * @param targetObject Object to set the field on
     * @param fieldName Name of the field
     * @param value new value
     * @throws Exception
     */
    public static void setFieldValue(Object targetObject, String fieldName, Object value) throws Exception {
        Class<?> c = targetObject.getClass();
        Field f = getField(c, fieldName);
        // Throws NullPointerException when no field matches.
        f.setAccessible(true);
        ConvertUtilsBean converUtils = new ConvertUtilsBean();
        // Converts the value to the field type first, so a String such as "12" can fill an int
        // field.
        f.set(targetObject, converUtils.convert(value, f.getType()));
    }

    /**
     * Get an arbitrary field on an Object
     * @param targetObject Object to fetch the field from
     * @param fieldName Field name
     * @return field value
     * @throws Exception
     */
    public static Object getFieldValue(Object targetObject, String fieldName) throws Exception {
        Class<?> c = targetObject.getClass();
        Field f = getField(c, fieldName);
        f.setAccessible(true);
        Object object = f.get(targetObject);
        return object;
    }


    /**
     * Get a field from the class based on a SerializedName annotation
     * @param c Class
     * @param path serialized name
     * @return field
     */
    public static Field getFieldForAnnotation(Class c, String path){
        Field[] fields = c.getDeclaredFields();
        for (Field f : fields) {
            if(f.isAnnotationPresent(SerializedName.class)){
                SerializedName column = f.getAnnotation(SerializedName.class);
                if(column == null)
                    continue;
                String annotationValue = column.value();
                // Case-insensitive, so "Name" matches an annotation of "name".
                if (annotationValue.equalsIgnoreCase(path)) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Reads a dotted path such as "a.b.c"; missing middle objects are created and stored on the
     * way. Errors are printed and give null.
     */
    public static Object getObjectFromPath(Object model, String path){
        Object object = null;
        String paths[] = path.split("\\.");
        Object object_update = model;
        for(int i = 0 ;i < paths.length;i++){
            String p = paths[i];
            if(i == paths.length - 1){
                try {
                    object = getFieldValue(object_update, p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{

                Object field_value = null;
                try {
                    field_value = getFieldValue(object_update, p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(field_value == null){

                    try {
                        Field field = getField(object_update.getClass(), p);
                        // Needs a public no-argument constructor; on failure the walk goes on with
                        // null and the next read fails.
                        field_value = field.getType().newInstance();
                        setFieldValue(object_update, p, field_value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                object_update = field_value;

            }
        }

        return object;
    }

    /**
     * Set an object with value
     * ex : setObjectFromPath(Object a, "arrivalTerminalFirm.identification", "2877484")
     * This is equivalent to getArrivalTerminalFirm().getIdentification() -> 2877484
     * all field or object = null will be init
     * @param model Object model
     * @param path string path, see example
     * @param object value to set
     */
    public static void setObjectFromPath(Object model, String path, Object object){
        // A path without dots sets the field directly on model.
        String paths[] = path.split("\\.");
        Object object_update = model;
        for(int i = 0 ;i < paths.length;i++){
            String p = paths[i];
            if(i == paths.length - 1){
                try {
                    setFieldValue(object_update, p, object);
                } catch (Exception e) {
                    Utility.Log("ERROR CONVERSION..");
                    e.printStackTrace();
                }
            }else{
                Object field_value = null;
                try {
                    field_value = getFieldValue(object_update, p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(field_value == null){
                    try {
                        Field field = getField(object_update.getClass(), p);
                        // Every null object along the path is built and attached before going
                        // deeper, so setting a value can grow the model tree.
                        field_value = field.getType().newInstance();
                        setFieldValue(object_update, p, field_value);
                    } catch (Exception e) {

                        Utility.Log("FINDING PATH.. " + ExceptionUtils.getStackTrace(e));
                        e.printStackTrace();
                    }
                }
                object_update = field_value;

            }
        }
    }


}
