/*
 * Collects the company name and the legal person's name and ID number, checks them, and passes
 * them to AuthComUploadActivity as the extras comp, person and person_id. When that screen returns
 * result 3 for request code 3, this screen reports result 2 to its own caller and closes, which
 * closes the whole chain after a finished submission. Any other result leaves the user here to
 * edit and retry.
 */
package com.jy.wuliu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jy.wuliu.util.CommonUtil;
import com.jy.wuliu.util.FormatUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_auth_com)
public class AuthComActivity extends UcenterActivity {
    @ViewInject(R.id.et_comp)
    private EditText et_comp;
    @ViewInject(R.id.et_person)
    private EditText et_person;
    @ViewInject(R.id.et_person_id)
    private EditText et_person_id;
    @ViewInject(R.id.bt_next)
    private Button bt_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        tv_title.setText("企业认证");
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three inputs are trimmed before they are checked, so a field holding only
                // spaces counts as empty.
                String comp = FormatUtil.toString(et_comp.getText()).trim();
                String person = FormatUtil.toString(et_person.getText()).trim();
                String person_id = FormatUtil.toString(et_person_id.getText()).trim();
                if (comp.equals("")) {
                    CommonUtil.alter("请输入企业名称");
                } else if (person.equals("")) {
                    CommonUtil.alter("请输入法人姓名");
                } else if (person_id.length() != 15 && person_id.length() != 18) {
                    CommonUtil.alter("请输入正确的身份证号");
                } else {
                    Intent intent = new Intent(getApplicationContext(), AuthComUploadActivity.class);
                    intent.putExtra("comp", comp);
                    intent.putExtra("person", person);
                    intent.putExtra("person_id", person_id);
                    startActivityForResult(intent, 3);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match. A plain back press in the next screen, with no result set there,
        // gives RESULT_CANCELED, so this screen stays open.
        if (requestCode == 3 && resultCode == 3) {
            setResult(2);
            finish();
        }
    }
}
