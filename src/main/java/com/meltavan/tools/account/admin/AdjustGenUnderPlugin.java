/*
 * Handles a form submit that moves a source account under a destination account. It reads both
 * account codes from the message bus and runs a chain of AdjustManage checks, then calls the book
 * and sub-account update methods. Every step shares one DbSvr obtained at the start.
 * CodeExceptions raised by any step pass through to the caller unchanged, while any other failure
 * is printed and rethrown as one generic code.
 */
package com.meltavan.tools.account.admin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.tools.account.util.AdjustUtil;

/**
 * 
 * 调整科目 插件
 */
@SuppressWarnings("serial")
public class AdjustGenUnderPlugin extends SqlPlugin implements SubmitListener {

    @Override
    public void setValue(String s, String s1) {
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        DbSvr dbSvr = null;
        String msg = "";
        try {
            dbSvr = DbSvr.getDbService(null);
            String sourceAcct = AdjustUtil.IsNull(bus.getString("cguidstr"));
            AdjustManage.checkSourceAccountVou(dbSvr, sourceAcct,bus);
            AdjustManage.checkSourceAccountParentID(dbSvr, sourceAcct);
            String desAcct = AdjustUtil.IsNull(bus.getString("cAcct"));
            AdjustManage.checkDesAccountAccItem(dbSvr, desAcct);
            AdjustManage.checkDesSourceCandU(dbSvr, sourceAcct, desAcct);
            AdjustManage.checkSourceAccountParentIDDes(dbSvr, sourceAcct,
                    desAcct);
            // Every check precedes the two update calls, so a rejected check stops before either
            // of them runs.
            AdjustManage.checkSourceAndDes(sourceAcct, desAcct);
            AdjustManage.checkDesAcctInVoucherLine(dbSvr, desAcct);
            AdjustManage.checkDesSourceIBalance(dbSvr, sourceAcct, desAcct);
            AdjustManage.updateChangeAcctBook(dbSvr, desAcct, sourceAcct);
            AdjustManage.changeSourceToDesAcctSub(dbSvr, desAcct, sourceAcct);
        } catch (Exception e) {
            if (e instanceof CodeException) {
                throw (CodeException) e;
            }
            e.printStackTrace();
            throw new CodeException("account_adjust.ex017", new String[] {});
        }
        // msg is never reassigned, so a successful submit returns an empty string to the form.
        form.setReturn(msg);
    }

}
