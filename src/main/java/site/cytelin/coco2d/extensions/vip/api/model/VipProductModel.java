/*
 * Holds the VIP center's data, parsed from three JSON strings: the user's membership info, a list
 * of privileges and a list of purchasable products. create fills one model using fastjson. The
 * type codes declared on Product drive the membership checks in UserVipInfo. buildPrivilege gives
 * the selected product its own copy of the privilege list with its coin placeholders filled in. It
 * makes that copy through a Java-serialization round trip, so the list held by the model keeps its
 * original placeholder text.
 */
package site.cytelin.coco2d.extensions.vip.api.model;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class VipProductModel implements Serializable {

    public UserVipInfo userVipInfo;
    public List<Privilege> privileges;
    public List<Product> products;

    public static class UserVipInfo implements Serializable {
        public String id;
        public int memberType;
        public String coin;
        public String memberEndDate;
        public String nickName;
        public String headImage;

        /**
         * memberType is compared with the codes on Product: only 90 counts as forever, while any
         * value other than 0 counts as VIP, so month (10), season (20) and forever (90) all pass
         * isVip.
         */
        public boolean isForeverVip(){
            return memberType == Product.TYPE_FOREVER;
        }

        public boolean isVip(){
            return memberType != Product.TYPE_NONE;
        }

        /**
         * Type 0 gives the not-activated text and type 90 gives the permanent-member text. Every
         * other type gives a "valid until" prefix followed by memberEndDate exactly as the server
         * sent it.
         */
        public String vipStatusDesc(){
            if(memberType == Product.TYPE_NONE){
                return "未开通";
            }

            if(memberType == Product.TYPE_FOREVER){
                return "永久会员";
            }
            return "有效期至" + memberEndDate;
        }
    }

    public static class Privilege implements Serializable {
        public String id;
        public String explain;
        public String sort;
        public String state;
        public String title;
        public String types;
        public String images;
    }

    public static class Product implements Serializable {
        /**
         * Member type codes that are also compared against UserVipInfo.memberType; the activity
         * preselects the product with TYPE_FOREVER.
         */
        public static final int TYPE_NONE = 0;
        public static final int TYPE_MONTH = 10;
        public static final int TYPE_SEASON = 20;
        public static final int TYPE_FOREVER = 90;
        public String id;
        public int memberType;
        public int month;
        public String price;
        public String originalPrice;
        public String title;
        public String coin;
        public String goodsId;
        public boolean choose = false;

        /**
         * Divides price by originalPrice and scales by 10, so price "18" with original "30" gives
         * 0.6 * 10 = 6.0. Both strings must parse as numbers, otherwise parseDouble throws
         * NumberFormatException.
         */
        public double getDiscount(){
            return Double.parseDouble(price)/Double.parseDouble(originalPrice) * 10d;
        }
        public String getDiscountStr(){
            // Pattern "#.#" keeps at most one decimal place and drops a trailing zero, so 6.0
            // formats as "6" and 18 / 24 * 10 = 7.5 formats as "7.5".
            String discount = new DecimalFormat("#.#").format(getDiscount());
            try {
                if (discount.contains(".0")) {
                    discount = discount.split(".")[0];
                }
            }catch (Exception e){

            }
            return discount;
        }
    }

    /**
     * Works on a copy, so filling placeholders for one product leaves the model's list untouched
     * and the next product starts again from the original text. Both "{Coin}" and "{coin}" become
     * product.coin, so "get {coin}" with coin "300" gives "get 300". If deepCopy returns null,
     * null is returned unchanged.
     */
    public static List<Privilege> buildPrivilege(List<Privilege> privileges, Product product){
        List<Privilege> target = deepCopy(privileges);
        if(target != null && !target.isEmpty()){
            for (Privilege item: target){
                if(item.explain.contains("{Coin}") || item.explain.contains("{coin}")){
                    item.explain = item.explain.replace("{Coin}", product.coin);
                    item.explain = item.explain.replace("{coin}", product.coin);
                }
            }
        }

        return target;
    }

    /**
     * Each argument is parsed on its own: the privilege and product strings become lists, and the
     * vip info string becomes a single object.
     */
    public static VipProductModel create(String privilegeJson, String productJson, String vipInfoJson){
        VipProductModel model = new VipProductModel();
        model.privileges = JSON.parseArray(privilegeJson, Privilege.class);
        model.products = JSON.parseArray(productJson, Product.class);
        model.userVipInfo = JSON.parseObject(vipInfoJson, UserVipInfo.class);
        return model;
    }

    @SuppressWarnings("unchecked")
    private static <E> List<E> deepCopy(List<E> src) {
        ObjectOutputStream outputStream = null;
        ObjectInputStream inputStream = null;
        try{
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            outputStream = new ObjectOutputStream(byteOut);
            outputStream.writeObject(src);

            // 将流序列化成对象
            ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            inputStream = new ObjectInputStream(byteIn);
            return  (List<E>) inputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally {
            try {
                if(outputStream!=null){
                    outputStream.close();
                }
                if(inputStream!=null){
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
