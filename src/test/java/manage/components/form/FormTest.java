/*
 * Tests FormView, which binds inputs to model fields through dotted paths whose first part is a
 * registered model name, and the AutoCompleteInputText field. setUp registers a fresh Order as
 * "order". setInputsModel fills inputs from the models, and refreshModels writes input text back
 * into the fields, converting it to the field type.
 */
package manage.components.form;

import android.app.Activity;

import com.dravato.vnp2.TestSupport;
import com.google.gson.annotations.SerializedName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The form kit: FormView binding inputs to models, InputText, AutoCompleteInputText. */
@RunWith(RobolectricTestRunner.class)
public class FormTest {
    public static class Customer {
        /**
         * Paths reach this field by its serialized name, full_name, not by the Java name.
         */
        @SerializedName("full_name")
        String name;
        int age;
    }

    public static class Order {
        String number;
        Customer customer;
    }

    Activity activity;
    Order order = new Order();
    FormView form;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        form = new FormView(activity);
        form.addModel("order", order);
    }

    @Test
    public void formFillsInputsFromModelsAndWritesThemBack() throws Exception {
        order.number = "A-17";
        form.addInput("order.number", "Number");
        InputText name = form.addInput("order.customer.full_name", "Name");
        form.setInputsModel();
        assertEquals("A-17", form.getValue("order.number"));
        // setInputsModel must have created the missing Customer so that the path through customer
        // can be followed.
        assertNotNull(order.customer);
        // added after setInputsModel, which hands field values to InputText as Strings
        InputText age = form.addInput("order.customer.age", "Age");
        name.setValue("Anna Reader");
        age.setValue("42");
        // The text "42" is converted into the int field age, while the form data map still holds
        // the text.
        form.refreshModels();
        assertEquals("Anna Reader", order.customer.name);
        assertEquals(42, order.customer.age);
        assertEquals("42", form.getFormData().get("order.customer.age"));
    }

    @Test
    public void emptyOrInvalidFieldsAndUnknownModelsAreReported() throws Exception {
        InputText number = form.addInput("order.number", "Number");
        // Text that is not a number leaves age at 0 when refreshModels runs, instead of making it
        // fail.
        form.addInput("order.customer.age", "Age").setValue("forty");
        number.setValue("   ");
        assertTrue(number.isEmpty());
        // showError adds a second child to the input, and clearError on the form removes it again.
        number.showError("Required");
        assertEquals(2, number.getChildCount());
        form.clearError();
        assertEquals(1, number.getChildCount());
        form.refreshModels();
        assertEquals(0, order.customer.age);

        // The first part, user, names no registered model, so refreshModels throws with the whole
        // path in its message.
        form.addInput("user.name", "User");
        try {
            form.refreshModels();
            fail();
        } catch (Exception e) {
            assertEquals("Not found model user.name", e.getMessage());
        }
    }

    @Test
    public void nestedPathsWithAnUnknownPartAreSkipped() throws Exception {
        // coupon is not a field of Order. Both calls skip this path, and the valid input is still
        // written.
        form.addInput("order.coupon.code.text", "Coupon");
        form.setInputsModel();
        form.addInput("order.number", "Number").setValue("A-18");
        form.refreshModels();
        assertEquals("A-18", order.number);
    }

    @Test
    public void autoCompleteAsksFromThreeCharactersAndShowsDistinctSuggestions() {
        AutoCompleteInputText field = new AutoCompleteInputText(activity, "City");
        List<String> calls = new ArrayList<>();
        field.setAutoCompleteInterfaceRefreshAdapter(new AutoCompleteInputText.AutoCompleteInterfaceRefreshAdapter() {
            public void findResults(String key, AutoCompleteInputText view) {
                calls.add(key);
                view.refreshData(new ArrayList<>(Arrays.asList("Rome", "Rovigo", "Rome")), new ArrayList<>(Arrays.asList(1, 2, 3)));
            }

            public void selectedItem(String value) {
                calls.add("picked " + value);
            }
        });
        // Suggestions are asked for only from three characters. "Ro" makes no call and "Rom" makes
        // one, and the duplicate Rome is dropped, so three names give two entries.
        field.setValue("Ro");
        field.setValue("Rom");
        assertEquals(2, field.adapter.getCount());
        // Position 1 maps to object 2 in the parallel list, while selectedItem must receive "Rom".
        field.editText.getOnItemClickListener().onItemClick(null, null, 1, 1);
        assertEquals(List.of("Rom", "picked Rom"), calls);
        assertEquals(2, field.getCurrentSelectedObject());
        // clear drops the selection, so the selected object reads null.
        field.clear();
        assertNull(field.getCurrentSelectedObject());
    }
}
