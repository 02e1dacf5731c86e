package util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.zaldenia.sdk.bean.PurchasingParam;
import com.zaldenia.sdk.bean.RoleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the game's role and purchase beans into request parameters, one for each field that is
 * set, under the field's name.
 */
public class PayParamUtil {

    public static Map<String, Object> buildRoleParams(RoleInfo roleInfo) {
        return fields(roleInfo);
    }

    public static Map<String, Object> toMap(PurchasingParam param) {
        return fields(param);
    }

    private static Map<String, Object> fields(Object bean) {
        if (bean == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        // Gson leaves null fields out of the tree, so an unset field gives no entry.
        for (Map.Entry<String, JsonElement> field : new Gson().toJsonTree(bean).getAsJsonObject().entrySet()) {
            // Every field must be a primitive; a nested object or array throws here.
            JsonPrimitive value = field.getValue().getAsJsonPrimitive();
            // Numbers stay numbers; a boolean is put as the string "true" or "false".
            map.put(field.getKey(), value.isNumber() ? value.getAsNumber() : value.getAsString());
        }
        return map;
    }
}
