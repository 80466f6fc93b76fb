/*
 * Checks whether chosen source general-ledger accounts may be moved under a target account, then
 * moves them and re-posts their balances. The check methods each throw a CodeException on failure.
 * changeSourceToDesAcctSub builds one batch of statements. The batch inserts a new child of the
 * target for each active source, copies its account lines, repoints current-period book and
 * assist-book rows to the new key, marks the target as non-leaf and sets the sources to status 2.
 * updateChangeAcctBook reads the source amounts, subtracts them up the old parent chain with
 * minusGlAccount and adds them up the target chain with addGlAccount. Source ids arrive as one
 * comma-separated string of quoted GUIDs, spliced straight into SQL IN lists.
 */
package com.meltavan.tools.account.admin;

import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.util.MathUtil;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.tools.account.util.AdjustUtil;
import com.meltavan.u3.gl.voucher.write.plugin.GlVoucherWriteUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods. Methods that take a DbSvr fall back to DbSvr.getDbService(null) when
 * given null, so callers may omit it.
 */
public class AdjustManage {
	// 币种金额的小数位数
	static int curscale = Integer.parseInt(Prefer.get("GL_Param_CurrDecLen") != null ? Prefer.get("GL_Param_CurrDecLen") : "2");
	/**
	 * 得到当前会计期间
	 */
	public static Map getCurrentPeriod(DbSvr dbService){
		if (dbService == null) {
			dbService = DbSvr.getDbService(null);
		}
		String sqlId = "acountAd.current_period";
		// Callers read iYear and iMonth from this first row. Every period-bound query and update
		// below uses only this year and month.
		return dbService.queryFirstRow(sqlId, new Object[0]);
	}
	/**
	 * 检查源科目是否已经使用
	 */
	public static void checkSourceAccountVou(DbSvr dbService,String sourceIds,DataMsgBus bus){
		if (dbService == null) {
			dbService = DbSvr.getDbService(null);
		}
		// 得到当前会计期间
		Map map = getCurrentPeriod(dbService);
		String iYear = AdjustUtil.IsNull(map.get("iYear"));
		String iMonth = AdjustUtil.IsNull(map.get("iMonth"));

		// Finds vouchers in the current year and month with a line posted to any active source
		// account. sourceIds must already be quoted and comma-separated, e.g. 'a','b', because it
		// is pasted into the IN list as is.
		StringBuffer sb = new StringBuffer()
				.append("select distinct a.cGUID,(d.cCode+'-'+a.cCode) code,(c.cCode+'-'+c.cName) codename from gl_voucher a,gl_voucherline b,gl_account c,gl_voucherType d where a.cGUID = b.cVouGUID")
				.append(" and a.cVouTypeGUID = d.cGUID and b.cAcctGUID=c.cGUID").append(" and  c.iStatus=1  and a.iYear='").append(iYear)
				.append("' and a.iMonth='").append(iMonth).append("' ").append(" and  b.cAcctGUID in (").append(sourceIds).append(")");
		List list = dbService.getListResult(sb.toString(), new Object[0]);
		// Only the first matching row goes into the message: codename is the account code and name
		// joined by a hyphen, code is the voucher-type code and voucher code joined by a hyphen.
		if(list!=null && list.size()>0){
			throw new CodeException("account_adjust.checkSourceVou",new String[]{AdjustUtil.IsNull(((Map) list.get(0)).get("codename")),AdjustUtil.IsNull(((Map) list.get(0)).get("code"))});
		}

	}
	/**
	 * 检查目标科目是否已经使用
	 */
	public static void checkDesAcctInVoucherLine(DbSvr dbService,String desAcctGuid){
		if (dbService == null) {
			dbService = DbSvr.getDbService(null);
		}
		// The named query returns a voucher code when the target account is used on a voucher
		// line. A null result goes through IsNull and so counts as unused, the same as an empty
		// string.
		String vouCode = dbService.queryForString("acountAd.account_isIn_Voucher", new Object[] { desAcctGuid });
		
		if(!AdjustUtil.IsNull(vouCode).equals("")){
			throw new  CodeException("account_adjust.checkAccountDesInVoucher",new String[]{vouCode});
		}
	}
	/**
	 * 检查源科目是否属于同一上级科目
	 */
	public static void checkSourceAccountParentID(DbSvr dbService,String sourceIds){
		if (dbService == null) {
			dbService = DbSvr.getDbService(null);
		}
		// Collects the distinct parent ids of the active sources.
		StringBuffer sb = new StringBuffer().append("select distinct cParentID from gl_account ").append(" where iStatus=1 and ")
				.append(" cGUID in (").append(sourceIds).append(")");
		List list = dbService.getListResult(sb.toString(), new Object[0]);
		// Two or more parents means the sources come from different branches. Zero or one passes,
		// so an id list that matches no active account is not rejected here.
		if(list!=null&&list.size()>1){
			throw new CodeException("account_adjust.checkSourceFullCode", new String[] {});
		}
	}
	
	/**
	 * 检查目标科目不能有核算项目和往来单位
	 */
	public static void checkDesAccountAccItem(DbSvr dbService,String desAcctGuid){
		
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		// Same named query as checkAccountAccItem. Here the result is turned into an exception
		// naming the account, rather than returned.
		Map map=dbService.queryFirstRow("acountAd.des_code_accItem", new Object[]{desAcctGuid});
		String iAcctItem=AdjustUtil.IsNull(map.get("iAcctItem"));
		String iContact=AdjustUtil.IsNull(map.get("iContact"));
		String cName=AdjustUtil.IsNull(map.get("codename"));
		// Either flag equal to "1" means the target carries accounting items or contact units, so
		// it cannot receive the sources. Any other value, including empty, passes.
		if(!(iAcctItem.equals("1")||iContact.equals("1"))){
			return;
		}
		throw new CodeException("account_adjust.checkDesCode",new String[]{cName});
	}
	/**
	 * Non-throwing twin of checkDesAccountAccItem. changeSourceToDesAcctSub calls it on each
	 * source GUID to decide whether account lines and assist-book rows must be carried over.
	 */
	public static boolean checkAccountAccItem(DbSvr dbService,String desAcctGuid){
		
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		boolean bln=false;
		Map map=dbService.queryFirstRow("acountAd.des_code_accItem", new Object[]{desAcctGuid});
		String iAcctItem=AdjustUtil.IsNull(map.get("iAcctItem"));
		String iContact=AdjustUtil.IsNull(map.get("iContact"));
		if(iAcctItem.equals("1")||iContact.equals("1")){
			bln=true;
		}
		return bln;
	}
	/**
	 * 检查源科目与目标科目的币种和计量单位是否一致
	 */
	public static void checkDesSourceCandU(DbSvr dbService,String sourceIds,String desAcctGuid){
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		// With no row for the target there is nothing to compare, and the check passes.
		Map map = dbService.queryFirstRow("acountAd.account_cCur_Cunit", new Object[] { desAcctGuid });
		if (map == null||map.isEmpty()) {
			return ;
		} else {
			String cCurGUID = AdjustUtil.IsNull(map.get("cCurGUID"));
			String cUOMGUID = AdjustUtil.IsNull(map.get("cUOMGUID"));
			// 目标科目有外币或者单位
			if (!cCurGUID.equals("") || !cUOMGUID.equals("")) {
				// The target is added to the IN list, so all accounts must share one distinct
				// (cCurGUID, cUOMGUID) pair. For example, target (USD, none) with one source (USD,
				// none) gives one pair and passes. A second source with (none, none) gives two
				// pairs and throws.
				StringBuffer sb = new StringBuffer().append(" select distinct cCurGUID,cUOMGUID from gl_account ").append(" where iStatus=1 and ")
						.append(" cGUID in (").append(sourceIds).append(",'").append(desAcctGuid).append("')");
				List list = dbService.getListResult(sb.toString(), new Object[0]);
				if(list!=null&&list.size()>1){
					throw new CodeException("account_adjust.checkDesSourceCurUnit", new String[] {});
				}
			}
		}
		
	}
	/**
	 * 检查源科目借贷方向是否为同方向
	 */
	public static void checkDesSourceIBalance(DbSvr dbService,String sourceIds,String desAcctGuid){
		
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		// Because the target joins the IN list, the sources and the target together must share a
		// single iBalanceDir value. desAcctGuid is wrapped in quotes here, while sourceIds is
		// expected to be quoted already.
		StringBuffer sb = new StringBuffer().append(" select distinct iBalanceDir from gl_account ").append(" where iStatus=1 and ")
		.append(" cGUID in (").append(sourceIds).append(",'").append(desAcctGuid).append("')");
		
		List list = dbService.getListResult(sb.toString(), new Object[0]);
		if(list!=null&&list.size()>1){
			throw new CodeException("account_adjust.checkDesSourceIBalance", new String[] {});
		}
	}
	
	/**
	 * 检查源科目的上级科目是否就是目标科目
	 */
	public static void checkSourceAccountParentIDDes(DbSvr dbService,String sourceIds,String desAcctID){
		if (dbService == null) {
			dbService = DbSvr.getDbService(null);
		}
		StringBuffer sb = new StringBuffer().append("select distinct cParentID from gl_account ").append(" where iStatus=1 and ").append("cGUID in (")
				.append(sourceIds).append(")");
		List list = dbService.getListResult(sb.toString(), new Object[0]);
		// This acts only when every source shares one parent. Several parents are left to
		// checkSourceAccountParentID.
		if(list!=null&&list.size()==1){
			String cParentID=AdjustUtil.IsNull(((Map)list.get(0)).get("cParentID"));
			// If that single parent is the target, the sources already sit under it, and the move
			// is refused.
			if(desAcctID.equals(cParentID)){
				throw new CodeException("account_adjust.checkSourceParentIdInDes", new String[] {});	
			}
		}
		
	}
	
	/**检查源科目和目标科目是否同一个科目
	 */
	public static void checkSourceAndDes(String sourceStrIds,String desAcctID){
		
		// Each item keeps its quotes after the comma split, so quotes are stripped before
		// comparing. For example, 'abc' becomes abc and is matched against the target GUID.
		List<String> listStr=getListStr(sourceStrIds);
		for(String cGuid:listStr){
			if(AdjustUtil.IsNull(cGuid.replace("'","")).equals(AdjustUtil.IsNull(desAcctID))){
				throw new CodeException("account_adjust.checkSourceAndDes", new String[] {});	
			}
		}
	}
	
	public static Map getAcctDetail(DbSvr dbService,String acctGUID){
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		// Callers read iLeaf, iLevel, cFullCode, cName, cAcctTypeGUID, cCurGUID and cUOMGUID from
		// this row.
		return dbService.queryFirstRow("acountAd.source_cAcctCode", new Object[] { acctGUID });
	}
	
	public static String getMaxFullCode(DbSvr dbService,String parentCode){
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		// The last row is taken as the highest child code, so the result depends on the named
		// query's ordering. An empty result gives "".
		List list = dbService.queryForList("acountAd.des_sublevel_cAcctCode", new Object[] { parentCode });
		if(list!=null&&list.size()>0){
			 return AdjustUtil.IsNull(((Map)list.get(list.size()-1)).get("cFullCode"));
		}else {
			return "";
		}
	}
	
	/**快速转换,先查所有源科目,在目标科目下新增对应的下级科目,再更新所属科目账簿,最后将原科目置为失效
	 */
	public static void changeSourceToDesAcctSub(DbSvr dbService,String desAcctID,String sourceStrId){
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		StringBuffer sb=new StringBuffer();
		// Loads every active source with the full column set. Each row map is later reused as the
		// insert values for its new child account, after its identity fields are overwritten.
		sb.append("select cGUID, cCode,cName,cFullName,iLevel,iBalanceDir,iLeaf,cParentID,cAcctTypeGUID,cCurGUID,iAdjustRate,iProfitLoss,cUOMGUID,iCash,iBank,iJournal,iContact,iCashFlow,iAcctItem,iBudget,iSpecFlag,cCtrlAcct,iBookType,cVersion,iStatus,cDefine1,iDefine2,iDefine3,cDefine4,iCashFlowDir,cFullCode,cPrintGatherGUID from gl_account where istatus=1 and cGUID in  (").append(sourceStrId).append(")");
		
		List list = dbService.getListResult(sb.toString(), new Object[0]);   //获取所有源科目
		
		Map map = getCurrentPeriod(dbService);	 // 得到当前会计期间
		String iYear = AdjustUtil.IsNull(map.get("iYear"));
		String iMonth = AdjustUtil.IsNull(map.get("iMonth"));
		
		// The target's level, code, name and type decide the code, level, full name and type of
		// each new child.
		Map desAcctDetail=getAcctDetail(dbService, desAcctID);  //得到要转换到科目的一些信息,如级次,编码,名称等
		String desLeaf=AdjustUtil.IsNull(desAcctDetail.get("iLeaf"));
		String desLevel=AdjustUtil.IsNull(desAcctDetail.get("iLevel"));
		String desFullCode=AdjustUtil.IsNull(desAcctDetail.get("cFullCode"));
		String desName=AdjustUtil.IsNull(desAcctDetail.get("cName"));
		String desTypeID=AdjustUtil.IsNull(desAcctDetail.get("cAcctTypeGUID"));
		// Collects every insert and update so that one executeAllEso call runs them all after the
		// loop.
		List<Eso> listEso = new ArrayList<Eso>();   //拼接sql语句,一次执行
		Crud crud=null;  
		
		if(list!=null&&list.size()>0){
			StringBuffer sbfName=new StringBuffer();
			// With cFullCode null, getNewcFullCode looks up the target's existing children. For a
			// target "1001." at level 1 with no children and a configured length of 2, this gives
			// "1001.01.".
			String cNewFullCode=getNewcFullCode(dbService, desFullCode, desLevel, null);	//目标科目下一个可用的下级科目全编码 格式示例:1001.01.
	        String cNewPCode="";
			String cScrGUID=null;
			SimpleKey  sk=SimpleKey.getInstance();
			for(int i=0;i<list.size();i++){                             //遍历对源科目进行转换
				// The code is the full code without dots, e.g. "1001.01." becomes "100101".
				cNewPCode=cNewFullCode.replaceAll("\\.","");
				// sbfName is reused on each pass, so it is cleared before building
				// "targetName-sourceName".
				sbfName.delete(0, sbfName.length());
				sbfName.append(desName).append("-").append(((Map)list.get(i)).get("cName"));
				crud=new Crud("GL_Account");
				// The source GUID is kept before the map's cGUID is replaced. The copy of account
				// lines and the book repointing need the old key.
				cScrGUID=AdjustUtil.IsNull(((Map)list.get(i)).get("cGUID"));
				// The new key links the inserted account, its copied account lines and the
				// repointed book rows.
				String key=sk.genKey();
				((Map)list.get(i)).put("cGUID", key);
				((Map)list.get(i)).put("cCode", cNewPCode);
				((Map)list.get(i)).put("cFullCode", cNewFullCode);
				((Map)list.get(i)).put("cFullName", sbfName.toString());
				((Map)list.get(i)).put("iLevel", Integer.parseInt(desLevel)+1);
				((Map)list.get(i)).put("cParentID", desAcctID);
				((Map)list.get(i)).put("cAcctTypeGUID", desTypeID);
				// All remaining source columns, such as iStatus, iBalanceDir, currency and unit,
				// are copied as they stand into the new row.
				crud.defineValue((Map)list.get(i));
				listEso.add(crud.getInsertEso());
				
				if(checkAccountAccItem(dbService, cScrGUID)){           //判断源科目下是否有核算项目 
					// Each account-line row is copied with a fresh key and pointed at the new
					// account. The source's own lines are not changed.
					List listCre=dbService.queryForList("acountAd.GL_AccountLine", new Object[] { cScrGUID });
					if(listCre!=null&&listCre.size()>0){
						for(int sp=0;sp<listCre.size();sp++){
							crud=new Crud("GL_AccountLine");
							((Map)listCre.get(sp)).put("cGUID", sk.genKey());
							((Map)listCre.get(sp)).put("cAcctGUID", key);
							crud.defineValue((Map)listCre.get(sp));
							listEso.add(crud.getInsertEso());
						}
					}
					//同时需要修改辅助帐底稿明细的科目
					sb.delete(0, sb.length());
					// Only current-year, current-month assist-book rows of the source move to the
					// new key. Other periods keep the old GUID.
					sb.append("update GL_AssistBook set cAcctGUID='").append(key).append("' where iYear='").append(iYear).append("' and iMonth='").append(iMonth).append("' and cAcctGUID='").append(cScrGUID).append("'");
					listEso.add(new Eso(sb.toString(),null));
				}
				
				sb.delete(0, sb.length());
				// The same period-limited repointing applies to the account book. It is done for
				// every source, whether or not it has items.
				sb.append("update gl_accountbook set cAcctGUID='").append(key).append("' where iYear='").append(iYear).append("' and iMonth='").append(iMonth).append("' and cAcctGUID='").append(cScrGUID).append("'");
				listEso.add(new Eso(sb.toString(),null));      //更新科目账簿明细表  
				
				
				// The code just assigned is passed as cFullCode, which skips the database lookup
				// and increments it. With length 2, "1001.01." becomes "1001.02.". This avoids two
				// sources getting the same code before the batch runs.
				cNewFullCode=getNewcFullCode(dbService, cNewFullCode, desLevel,cNewFullCode);
			} 
			 
			
			
			// A target that was a leaf gains children, so its iLeaf is set to 0 in the same batch.
			if(desLeaf.equals("1")){
				//将被转入的科目修改为非底层
				crud=new Crud("GL_Account");
				crud.define("iLeaf", new Object[]{"0"});
				crud.defineCondition("cGUID", new Object[]{desAcctID});
				listEso.add(crud.getUpdateEso());
			}
			//将原科目置为失效
			sb.delete(0, sb.length());
			// Status 2 takes the sources out of the iStatus=1 filters used by the checks and by
			// the source query above.
			sb.append("update GL_Account set iStatus=2 where cGUID in  (").append(sourceStrId).append(")");
			listEso.add(new Eso(sb.toString(),null));
			// Runs only when at least one active source was found. Otherwise nothing is written.
			dbService.executeAllEso(listEso);
			listEso=null;
			list=null;
			
			sbfName=null;
		}		
		list=null;
		listEso=null;
	}
	
	/*更新科目账簿:
	 * 将源科目的期初和本年发生额逐级从其上级科目中减去, 再逐级加到目标科目及其上级科目上
	 */
	public static void updateChangeAcctBook(DbSvr dbService,String desAcctID,String sourceIds){
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		Map map = getCurrentPeriod(dbService);	
		String iYear = AdjustUtil.IsNull(map.get("iYear"));
		String iMonth = AdjustUtil.IsNull(map.get("iMonth"));
		// Quotes are stripped first, because these ids go to a named query as a list parameter
		// rather than being spliced into SQL.
		List listStr=getListStr(sourceIds.replace("'",""));
		DataMsgBus bmsg=new DataMsgBus();
		bmsg.send("param1", listStr);
		bmsg.send("iYear", iYear);
		bmsg.send("iMonth", iMonth);
		// Each row carries one source account's level, parent, currency and the amount columns
		// read below.
		List listAll=dbService.queryForList("acountAd.gl_accountbook_jine", bmsg);
		if(listAll!=null&&listAll.size()>0){
			String cAcctGUID="";
			String currencyId="";
			String iLevel="";
			String cParentID="";
			
			BigDecimal iInitAMT = new BigDecimal("0");
			BigDecimal iInitAMT_F = new BigDecimal("0");
			BigDecimal iInitQTY = new BigDecimal("0");
			BigDecimal iYearDebitAMT = new BigDecimal("0");
			BigDecimal iYearDebitAMT_F = new BigDecimal("0");
			BigDecimal iYearDebitQTY = new BigDecimal("0");
			BigDecimal iYearCreditAMT = new BigDecimal("0");
			BigDecimal iYearCreditAMT_F = new BigDecimal("0");
			BigDecimal iYearCreditQTY = new BigDecimal("0");
			
			BigDecimal debt = new BigDecimal("0");
			BigDecimal credit = new BigDecimal("0");
			BigDecimal debtf = new BigDecimal("0");
			BigDecimal creditf = new BigDecimal("0");
			BigDecimal debtqty = new BigDecimal("0");
			BigDecimal creditqty = new BigDecimal("0");
			
			String parentCurrencyId="";
			String parentUnitId="";
			String code=null;
			Map desAccMap=getAcctDetail(dbService, desAcctID);
			String desCurID=AdjustUtil.IsNull(desAccMap.get("cCurGUID"));
			String desCunitID=AdjustUtil.IsNull(desAccMap.get("cUOMGUID"));
			// A target without its own currency is posted in the home currency.
			if(desCurID.equals("")){
				desCurID=GlVoucherWriteUtils.getCurrency();
			}
			Map pAcctMap=new HashMap();
			String cHomeCurrency=GlVoucherWriteUtils.getCurrency();
			// One nanoTime value stamps every book row written by this call, through both
			// minusGlAccount and addGlAccount.
			long time=System.nanoTime();
			for(int i=0;i<listAll.size();i++){
				Map mapA=(Map)listAll.get(i);
				cAcctGUID=AdjustUtil.IsNull(((Map)listAll.get(i)).get("cAcctGUID"));
				currencyId=AdjustUtil.IsNull(((Map)listAll.get(i)).get("currencyId"));
				iLevel=AdjustUtil.IsNull(((Map)listAll.get(i)).get("iLevel"));
				cParentID=AdjustUtil.IsNull(((Map)listAll.get(i)).get("cParentID"));
				// A missing amount counts as zero. A present one is re-read through
				// MathUtil.getBigDecimal from its string form.
				debt=((BigDecimal)mapA.get("debt")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("debt").toString()));
				credit=((BigDecimal)mapA.get("credit")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("credit").toString()));
				
				debtf=((BigDecimal)mapA.get("debtf")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("debtf").toString()));
				creditf=((BigDecimal)mapA.get("creditf")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("creditf").toString()));
				
				debtqty=((BigDecimal)mapA.get("debtqty")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("debtqty").toString()));
				creditqty=((BigDecimal)mapA.get("creditqty")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("creditqty").toString()));
				
				iInitAMT=((BigDecimal)mapA.get("iInitAMT")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("iInitAMT").toString()));
				iInitAMT_F=((BigDecimal)mapA.get("iInitAMT_F")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("iInitAMT_F").toString()));
				iInitQTY=((BigDecimal)mapA.get("iInitQTY")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("iInitQTY").toString()));
				
				iYearDebitAMT=((BigDecimal)mapA.get("iYearDebitAMT")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("iYearDebitAMT").toString()));
				iYearDebitAMT_F=((BigDecimal)mapA.get("iYearDebitAMT_F")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("iYearDebitAMT_F").toString()));
				
				iYearCreditAMT=((BigDecimal)mapA.get("iYearCreditAMT")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("iYearCreditAMT").toString()));
				iYearCreditAMT_F=((BigDecimal)mapA.get("iYearCreditAMT_F")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("iYearCreditAMT_F").toString()));
				
				iYearDebitQTY=((BigDecimal)mapA.get("iYearDebitQTY")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("iYearDebitQTY").toString()));
				iYearCreditQTY=((BigDecimal)mapA.get("iYearCreditQTY")==null?new BigDecimal("0"):MathUtil.getBigDecimal(mapA.get("iYearCreditQTY").toString()));
				
				
				// A level-1 source has no parent, so nothing is subtracted for it. Otherwise the
				// subtraction starts at the parent, with the parent's currency and unit.
				if(!iLevel.equals("1")){
					pAcctMap=dbService.queryFirstRow("acountAd.kemu", new Object[] { cParentID });
					if(pAcctMap!=null&&!pAcctMap.isEmpty()){
						parentCurrencyId=AdjustUtil.IsNull(pAcctMap.get("cCurGUID"));
						parentUnitId=AdjustUtil.IsNull(pAcctMap.get("cUOMGUID"));
						// A parent with no currency is treated as home currency. This keeps the
						// book key consistent with how addGlAccount and minusGlAccount switch
						// currency when climbing.
						if(parentCurrencyId.equals("")){
							parentCurrencyId=cHomeCurrency;
						}
						// The row's own currency goes in as baseCurrency. minusGlAccount compares
						// it with the parent currency to decide whether foreign amounts are kept.
						// code is always null here.
						minusGlAccount(dbService,time, iYear, iMonth, cParentID, parentCurrencyId, debt, credit, debtf, creditf, debtqty, creditqty, iInitAMT, iInitAMT_F, iInitQTY, iYearDebitAMT, iYearDebitAMT_F, iYearCreditAMT, iYearCreditAMT_F, iYearDebitQTY, iYearCreditQTY,parentUnitId,code,currencyId);
					}
					pAcctMap=null;
				}
				// Every row, whatever its level, is added to the target and its ancestors in the
				// target's currency and unit.
				addGlAccount(dbService,time, iYear, iMonth, desAcctID, desCurID, debt, credit, debtf, creditf, debtqty, creditqty, iInitAMT, iInitAMT_F, iInitQTY, desCunitID,code,currencyId, iYearDebitAMT, iYearDebitAMT_F, iYearCreditAMT, iYearCreditAMT_F, iYearDebitQTY, iYearCreditQTY);
			}
			
			
		}
		
		
	}
	
	
	
	
	
	
	/**
	 * cACCODES is the parent full code ending in a dot, and iLEVEL is the parent's level.
	 * cFullCode, when given, is the last child code already used and is incremented instead of
	 * being looked up.
	 */
	public static String getNewcFullCode(DbSvr dbService,String cACCODES,String iLEVEL,String cFullCode){
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		String iLEVELS=(Integer.parseInt(iLEVEL)+1)+"";
		String iLength="";
		StringBuffer sbNewCode=new StringBuffer();
		if(AdjustUtil.IsNull(cFullCode).equals("")){
			// A LIKE prefix with the child level finds an existing child code of the parent.
			cFullCode = dbService.queryForString("acountAd.account_cFullCode_next", new Object[] { cACCODES+"%" ,iLEVELS});
		}
		// No child exists yet, so the first code is built from the code-length setting for the
		// child level. If there is no setting row for that level at all, the level is out of range
		// and an exception is thrown.
		if(AdjustUtil.IsNull(cFullCode).equals("")){	//插入bianma一条记录
			
			Map map = getAccountBianMa(dbService, iLEVELS);
			if(map==null||map.isEmpty()){
				throw new CodeException("account_adjust.checkAccountBianMaSurpass",new String[]{});
			}
			iLength=AdjustUtil.IsNull(map.get("iLength"));
			// When the length is blank it defaults to 2. The digits of the parent plus 2 must stay
			// under 20, e.g. "1001." gives 4+2=6. A setting row with length 2 is written at once,
			// outside the caller's batch.
			if(AdjustUtil.IsNull(iLength).equals("")){
				iLength="2";
				if(cACCODES.replaceAll("\\.", "").length()+2>=20){
					throw new CodeException("account_adjust.checkAccountBianMa",new String[]{});
				}
				insertAccountBianMa(dbService,AdjustUtil.IsNull(map.get("cClassDataGUID")),iLEVELS,iLength);
				sbNewCode.append(cACCODES).append("01.");
			}else{	//按增1编码code
				// The length is set, so "1" is left-padded with zeros to that length. For example,
				// length 3 under "1001." gives "1001.001.".
				String sb="";
				for(int i=1;i<Integer.parseInt(iLength);i++){
					sb+="0";
				}
				String temp=sb+"1";
				sbNewCode.append(cACCODES).append(temp).append(".");
			}
		}else{	//按增1编码code
			// The trailing empty piece after the final dot is dropped by split, so the last
			// element is the last segment. For example, "1001.09." gives "09".
			String[] temp=cFullCode.split("\\.");
			String last=temp[temp.length-1];
			StringBuffer sbLast=new StringBuffer();
			String pre="";
			try{
				iLength=AdjustUtil.IsNull(getAccountBianMa(dbService, iLEVELS).get("iLength"));
				
				// The segment is read as a number and incremented, then zero-padded back to the
				// configured length. For example, 09 becomes 10 with length 2, and 5 becomes 006
				// with length 3.
				int i=Integer.parseInt(last);
				i++;
				if((i+"").length()<Integer.parseInt(iLength)){  //数值本身的长度小于允许最大长度
					//构建pre
					for(int j=0;j<Integer.parseInt(iLength)-(i+"").length();j++){
						pre+="0";
					}
					sbLast.append(pre.trim()).append(i);
				}else{
					sbLast.append(i);
				}
				// Growing past the length, as 99 to 100 with length 2, means that level is full,
				// and the code throws.
				if((i+"").length()>Integer.parseInt(iLength)){
					throw new CodeException("account_adjust.checkAccountBianMaSurpass",new String[]{});
				}
			}catch(Exception e){
				sbLast.append("01");
				if(e instanceof CodeException){
					throw (CodeException)e;
				}
			}
			// The old last segment and its dot are cut off using the configured length. For
			// example, "1001.09." has length 8, and 8-2-1=5 keeps "1001.", giving "1001.10.".
			sbNewCode.append(cFullCode.substring(0, cFullCode.length()-Integer.parseInt(iLength)-1)).append(sbLast.toString()).append(".");
			//重新检查是否超过20位
			if(sbNewCode.toString().replaceAll("\\.", "").length()>=20){
				throw new CodeException("account_adjust.checkAccountBianMa",new String[]{});
			}
		}
		return sbNewCode.toString();
	}
	
	public static Map getAccountBianMa(DbSvr dbService,String level){
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		// The row gives iLength, the code length for that level, and cClassDataGUID, used when a
		// new level row is inserted.
		return dbService.queryFirstRow("acountAd.account_bianma", new Object[] { level });
	}
	
	public static void insertAccountBianMa(DbSvr dbService,String classDataGUID,String iLEVELS,String length){
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		String cGuid=SimpleKey.getInstance().genKey();
		// The SQL text comes from the named statement, and the update runs immediately with a
		// fresh key.
		String sql=DbSvr.getPureSQL("acountAd.account_bianma.insert");
		dbService.update(sql, new Object[]{cGuid,classDataGUID,iLEVELS,length});
	}
	
	
	/**快速转换时用到,将发生额逐级加到科目及其上级科目的科目账簿
	 */
	
	public static void addGlAccount(DbSvr dbService,long time,String year,String period,String acctGUID,String currencyId,BigDecimal debt,BigDecimal credit,BigDecimal debtf,BigDecimal creditf,BigDecimal debtqty,BigDecimal creditqty,BigDecimal iInitAMT,BigDecimal iInitAMT_F,BigDecimal iInitQTY,String cUOMGUID,String cParent,String baseCurrency,BigDecimal iYearDebitAMT,BigDecimal iYearDebitAMT_F,BigDecimal iYearCreditAMT,BigDecimal iYearCreditAMT_F ,BigDecimal iYearDebitQTY,BigDecimal iYearCreditQTY){
		// acctGUID and currencyId start at the target and move up one parent per loop pass.
		// cUOMGUID is the target's unit and switches to each parent's unit. baseCurrency is the
		// currency of the source amounts. Every statement is collected in listSql and run once at
		// the end.
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		int iStatus = 1;
		
		
		String cParentCurGUID="";
		Map map2=new HashMap();
        
		StringBuffer sb=new StringBuffer();
		BigDecimal rate=new BigDecimal(0);
		List listSql=new ArrayList();
		Crud crud=null;
		
		Map acctMap=dbService.queryFirstRow("acountAd.kemu", new Object[]{acctGUID});
		if(acctMap!=null&&!acctMap.isEmpty()){
			//币种与源币种不同时,原币金额取本币金额
			if(!currencyId.equals(baseCurrency)){
				debtf = debt;
				creditf = credit;
				iInitAMT_F = iInitAMT;
				iYearDebitAMT_F = iYearDebitAMT;
				iYearCreditAMT_F = iYearCreditAMT;
			}
			int iLevel=((Number)acctMap.get("iLevel")).intValue();
			String cParentID=(String)acctMap.get("cParentID");
			String cCode=AdjustUtil.IsNull(acctMap.get("cCode"));
			
			
			
			
			
			crud=new Crud("GL_AccountBook");
			
			Boolean b=true;
			// The loop runs once per level of the starting account, so a level-3 account writes
			// its own row plus those of two ancestors.
			for(int i=iLevel;i>0;i--){
               // With a unit, the book row is keyed by year, month, account, currency and unit.
               // Without one, the unit is left out of both the existence check and the update.
               if(!cUOMGUID.equals("")){
					
					b=dbService.isExist("acountAd.gl_accountbook_unit", new Object[]{year,period,acctGUID,currencyId,cUOMGUID});
					// No row for this key yet, so a row is inserted that holds the moved amounts
					// as its starting values.
					if(!b){
						
		                String sbc=SimpleKey.getInstance().genKey();
						crud.define("cGUID;iYear;iMonth;cAcctGUID;cCurGUID;cUomGUID;iInitAMT;iDebitAMT;iCreditAMT;iYearDebitAMT;iYearCreditAMT;iInitAMT_F;iDebitAMT_F;iCreditAMT_F;iYearDebitAMT_F;iYearCreditAMT_F;iStatus;iInitQTY;iDebitQTY;iCreditQTY;iYearDebitQTY;iYearCreditQTY;ctimestamp", new Object[]{sbc,year,period,acctGUID,currencyId,cUOMGUID,iInitAMT,debt,credit,iYearDebitAMT,iYearCreditAMT,iInitAMT_F,debtf,creditf,iYearDebitAMT_F,iYearCreditAMT_F,iStatus,iInitQTY,debtqty,creditqty,iYearDebitQTY,iYearCreditQTY,time},
			                     new int[]{Types.VARCHAR, Types.SMALLINT,Types.SMALLINT,Types.VARCHAR,Types.VARCHAR,Types.VARCHAR,
			                     Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,
			                     Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,
			                     Types.SMALLINT,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.VARCHAR});
			
						listSql.add(crud.getInsertEso());						
					}else{
						//当前科目,币种,单位存在发生额修改
											
						sb.append("update GL_AccountBook set ");
						// The amounts are spliced as BigDecimal text inside parentheses. A
						// negative value therefore still forms valid SQL, e.g. iDebitAMT+(-5).
						sb.append("iDebitAMT=iDebitAMT+(").append(debt.toString()).append(")");
						sb.append(", iCreditAMT=iCreditAMT+(").append(credit.toString()).append(")");
						
						sb.append(",iYearDebitAMT=iYearDebitAMT+(").append(iYearDebitAMT.toString()).append(")");
						sb.append(",iYearCreditAMT=iYearCreditAMT+(").append(iYearCreditAMT.toString()).append(")");
						
						sb.append(",iDebitAMT_F=iDebitAMT_F+(").append(debtf.toString()).append(")");
						sb.append(",iCreditAMT_F=iCreditAMT_F+(").append(creditf.toString()).append(")");
						sb.append(",iYearDebitAMT_F=iYearDebitAMT_F+(").append(iYearDebitAMT_F.toString()).append(")");
						sb.append(",iYearCreditAMT_F=iYearCreditAMT_F+(").append(iYearCreditAMT_F.toString()).append(")");

						sb.append(", iDebitQTY=iDebitQTY+(").append(debtqty.toString()).append(")");
						sb.append(", iCreditQTY=iCreditQTY+(").append(creditqty.toString()).append(")");
						sb.append(",iYearDebitQTY=iYearDebitQTY+(").append(iYearDebitQTY.toString()).append(")");
						sb.append(",iYearCreditQTY=iYearCreditQTY+(").append(iYearCreditQTY.toString()).append(")");
						
						
						sb.append(", iInitAMT=iInitAMT+(").append(iInitAMT.toString()).append(")");
						sb.append(", iInitAMT_F=iInitAMT_F+(").append(iInitAMT_F.toString()).append(")");
						sb.append(", iInitQTY=iInitQTY+(").append(iInitQTY.toString()).append(")");
						sb.append(",ctimestamp='").append(time).append("'");
						// Year and month are spliced unquoted, as numbers, while the GUIDs are
						// quoted.
						sb.append(" where iYear=").append(year).append(" and iMonth=").append(period);
						sb.append(" and cAcctGUID='").append(acctGUID).append("' and cCurGUID='").append(currencyId).append("'").append(" and cUomGUID='").append(cUOMGUID).append("'");
						
						Eso eso=new Eso(sb.toString(), null);
						listSql.add(eso);
						
					}
			}else {
					b=dbService.isExist("acountAd.gl_accountbook", new Object[]{year,period,acctGUID,currencyId});
					if(!b){
		                String sbc=SimpleKey.getInstance().genKey();
						crud.define("cGUID;iYear;iMonth;cAcctGUID;cCurGUID;iInitAMT;iDebitAMT;iCreditAMT;iYearDebitAMT;iYearCreditAMT;iInitAMT_F;iDebitAMT_F;iCreditAMT_F;iYearDebitAMT_F;iYearCreditAMT_F;iInitQTY;iDebitQTY;iCreditQTY;iYearDebitQTY;iYearCreditQTY;iStatus;ctimestamp", new Object[]{sbc,year,period,acctGUID,currencyId,iInitAMT,debt,credit,iYearDebitAMT,iYearCreditAMT,iInitAMT_F,debtf,creditf,iYearDebitAMT_F,iYearCreditAMT_F,iInitQTY,debtqty,creditqty,iYearDebitQTY,iYearCreditQTY,iStatus,time},
			                     new int[]{Types.VARCHAR, Types.SMALLINT,Types.SMALLINT,Types.VARCHAR,Types.VARCHAR,
			                     Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,
			                     Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,
			                     Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.DOUBLE,Types.SMALLINT,Types.VARCHAR});
			
						listSql.add(crud.getInsertEso());					
					}else{
						
						sb.append("update GL_AccountBook set ");
						sb.append("iDebitAMT=iDebitAMT+(").append(debt.toString()).append(")");
						sb.append(", iCreditAMT=iCreditAMT+(").append(credit.toString()).append(")");
						
						sb.append(",iYearDebitAMT=iYearDebitAMT+(").append(iYearDebitAMT.toString()).append(")");
						sb.append(",iYearCreditAMT=iYearCreditAMT+(").append(iYearCreditAMT.toString()).append(")");
						
						sb.append(",iDebitAMT_F=iDebitAMT_F+(").append(debtf.toString()).append(")");
						sb.append(",iCreditAMT_F=iCreditAMT_F+(").append(creditf.toString()).append(")");
						sb.append(",iYearDebitAMT_F=iYearDebitAMT_F+(").append(iYearDebitAMT_F.toString()).append(")");
						sb.append(",iYearCreditAMT_F=iYearCreditAMT_F+(").append(iYearCreditAMT_F.toString()).append(")");

						sb.append(", iDebitQTY=iDebitQTY+(").append(debtqty.toString()).append(")");
						sb.append(", iCreditQTY=iCreditQTY+(").append(creditqty.toString()).append(")");
						sb.append(",iYearDebitQTY=iYearDebitQTY+(").append(iYearDebitQTY.toString()).append(")");
						sb.append(",iYearCreditQTY=iYearCreditQTY+(").append(iYearCreditQTY.toString()).append(")");
						
						sb.append(", iInitAMT=iInitAMT+(").append(iInitAMT.toString()).append(")");
						sb.append(", iInitAMT_F=iInitAMT_F+(").append(iInitAMT_F.toString()).append(")");
						sb.append(", iInitQTY=iInitQTY+(").append(iInitQTY.toString()).append(")");
						sb.append(",ctimestamp='").append(time).append("'");
						sb.append(" where iYear=").append(year).append(" and iMonth=").append(period);
						sb.append(" and cAcctGUID='").append(acctGUID).append("' and cCurGUID='").append(currencyId).append("'");
						
						Eso eso=new Eso(sb.toString(), null);
						listSql.add(eso);
					
					}
				
				}
			
			// The test uses the starting iLevel, not the loop counter. So for a starting level
			// above 1, every pass, including the last, looks up the next parent.
			if((iLevel==1)){
	            	
			}else{
					cParentCurGUID=GlVoucherWriteUtils.getCurrencyId(cParentID);
					
					if(!cParentCurGUID.equals("")){
							// The rate is needed only when the parent keeps a foreign currency
							// different from the current posting currency.
							if(!currencyId.equals(cParentCurGUID)){
								
								map2=GlVoucherWriteUtils.getCurMap(dbService, cParentCurGUID, year, period, cParent, GlVoucherWriteUtils.getFix(dbService, cParentCurGUID));
								if(map2==null||map2.isEmpty()){
									throw new BusinessException("外币科目【"+cCode+"】没有找到对应的汇率，请检查！");
								}
								
								String operator=(String)map2.get("cOperator");
								rate=(BigDecimal)map2.get("iCurRate");
								
								
								//根据上级币种,汇率得到上级的原币的发生类型的值
								if(operator.equals("*")){
									if(debt.compareTo(new BigDecimal(0))!=0&&rate.compareTo(new BigDecimal(0))!=0){
										
										debtf = debt.divide(rate,curscale,RoundingMode.HALF_UP);
									}
									
	                            if(credit.compareTo(new BigDecimal(0))!=0&&rate.compareTo(new BigDecimal(0))!=0)
	                               {
		                                creditf = credit.divide(rate,curscale,RoundingMode.HALF_UP);
	                               }
								
								
								}else if(operator.equals("/")){
									if(debt.compareTo(new BigDecimal(0))!=0){
										debtf=debt.multiply(rate).setScale(curscale, RoundingMode.HALF_UP);
									}
									if(credit.compareTo(new BigDecimal(0))!=0){
										creditf=credit.multiply(rate).setScale(curscale, RoundingMode.HALF_UP);
									}
								}
								
								
								
								
								
								}
					
					
							
							
						}else{//没有外币
							// A parent with no foreign currency posts its foreign columns equal to
							// the home-currency columns.
							debtf = debt;
							creditf = credit;
							iInitAMT_F = iInitAMT;
							iYearDebitAMT_F = iYearDebitAMT;
							iYearCreditAMT_F = iYearCreditAMT;
							}
						
						//切换到上级科目的币种和计量单位
						if(cParentCurGUID.equals("")){
							currencyId=GlVoucherWriteUtils.getCurrency();
						}else{
							currencyId=cParentCurGUID;
						}
						
						if(!cUOMGUID.equals(GlVoucherWriteUtils.getUnitId(cParentID))){
							
						}
						// The unit also switches to the parent's, so the next existence check uses
						// the parent's key.
						cUOMGUID=GlVoucherWriteUtils.getUnitId(cParentID);
						acctGUID=cParentID;
						
						// The grandparent id is read now, for the pass after next.
						map2=dbService.queryFirstRow("acountAd.kemu", new Object[]{acctGUID});
						if(map2!=null&&!map2.isEmpty()){
							cParentID=(String)map2.get("cParentID");
							}
				}
			
			// Clearing sb keeps the next pass's update from being appended to this one.
			sb.delete(0,sb.length());
			}	
			try{
				
				// Any failure of the batch is printed and turned into CodeException ex017, so
				// callers see a single error code.
				dbService.executeAllEso(listSql);
				
				
	}catch(Exception e){e.printStackTrace();
		throw new CodeException("account_adjust.ex017",new String[]{});
		}
	}
}
	
	
	/**快速转换时用到,将发生额逐级从科目及其上级科目的科目账簿中减去
	 */
	public static void minusGlAccount(DbSvr dbService,long time,String year,String period,String acctGUID,String currencyId,BigDecimal debt,BigDecimal credit,BigDecimal debtf,BigDecimal creditf,BigDecimal debtqty,BigDecimal creditqty,BigDecimal iInitAMT,BigDecimal iInitAMT_F,BigDecimal iInitQTY,BigDecimal iYearDebitAMT,BigDecimal iYearDebitAMT_F,BigDecimal iYearCreditAMT,BigDecimal iYearCreditAMT_F ,BigDecimal iYearDebitQTY,BigDecimal iYearCreditQTY,String cUOMGUID,String cParent,String baseCurrency){
		// This mirrors addGlAccount but subtracts. It starts at acctGUID, which is the source's
		// parent, and climbs the same way. Rows missing for a key are skipped rather than
		// inserted.
		if(dbService==null){
			dbService = DbSvr.getDbService(null);
		}
		
		
		String cParentCurGUID="";
		Map map2=new HashMap();
        
		StringBuffer sb=new StringBuffer();
		BigDecimal rate=new BigDecimal(0);
		List listSql=new ArrayList();
		
		Map acctMap=dbService.queryFirstRow("acountAd.kemu", new Object[]{acctGUID});
		if(acctMap!=null&&!acctMap.isEmpty()){
			//币种与源币种不同时,原币金额取本币金额
			if(!currencyId.equals(baseCurrency)){
				debtf = debt;
				creditf = credit;
				iInitAMT_F = iInitAMT;
				iYearDebitAMT_F = iYearDebitAMT;
				iYearCreditAMT_F = iYearCreditAMT;
			}
			int iLevel=((Number)acctMap.get("iLevel")).intValue();
			String cParentID=(String)acctMap.get("cParentID");
			String cCode=AdjustUtil.IsNull(acctMap.get("cCode"));
			
			Boolean b=true;
			for(int i=iLevel;i>0;i--){
               if(!cUOMGUID.equals("")){
					
					b=dbService.isExist("acountAd.gl_accountbook_unit", new Object[]{year,period,acctGUID,currencyId,cUOMGUID});
					// Only existing book rows are reduced. Nothing is created for a key with no
					// row.
					if(b){
						
						sb.append("update GL_AccountBook set ");
						// Each amount is subtracted using the same parenthesised text form, so
						// negative amounts stay valid SQL.
						sb.append("iDebitAMT=iDebitAMT-(").append(debt.toString()).append(")");
						sb.append(", iCreditAMT=iCreditAMT-(").append(credit.toString()).append(")");
						
						sb.append(",iYearDebitAMT=iYearDebitAMT-(").append(iYearDebitAMT.toString()).append(")");
						sb.append(",iYearCreditAMT=iYearCreditAMT-(").append(iYearCreditAMT.toString()).append(")");
						
						sb.append(",iDebitAMT_F=iDebitAMT_F-(").append(debtf.toString()).append(")");
						sb.append(",iCreditAMT_F=iCreditAMT_F-(").append(creditf.toString()).append(")");
						sb.append(",iYearDebitAMT_F=iYearDebitAMT_F-(").append(iYearDebitAMT_F.toString()).append(")");
						sb.append(",iYearCreditAMT_F=iYearCreditAMT_F-(").append(iYearCreditAMT_F.toString()).append(")");

						sb.append(", iDebitQTY=iDebitQTY-(").append(debtqty.toString()).append(")");
						sb.append(", iCreditQTY=iCreditQTY-(").append(creditqty.toString()).append(")");
						sb.append(",iYearDebitQTY=iYearDebitQTY-(").append(iYearDebitQTY.toString()).append(")");
						sb.append(",iYearCreditQTY=iYearCreditQTY-(").append(iYearCreditQTY.toString()).append(")");
						
						
						sb.append(", iInitAMT=iInitAMT-(").append(iInitAMT.toString()).append(")");
						sb.append(", iInitAMT_F=iInitAMT_F-(").append(iInitAMT_F.toString()).append(")");
						sb.append(", iInitQTY=iInitQTY-(").append(iInitQTY.toString()).append(")");
						sb.append(",ctimestamp='").append(time).append("'");
						sb.append(" where iYear=").append(year).append(" and iMonth=").append(period);
						sb.append(" and cAcctGUID='").append(acctGUID).append("' and cCurGUID='").append(currencyId).append("'").append(" and  cUomGUID='").append(cUOMGUID).append("'");
						
						Eso eso=new Eso(sb.toString(), null);
						listSql.add(eso);						
					}
			}else {
					b=dbService.isExist("acountAd.gl_accountbook", new Object[]{year,period,acctGUID,currencyId});
					if(b){
						sb.append("update GL_AccountBook set ");
						sb.append("iDebitAMT=iDebitAMT-(").append(debt.toString()).append(")");
						sb.append(", iCreditAMT=iCreditAMT-(").append(credit.toString()).append(")");
						
						sb.append(",iYearDebitAMT=iYearDebitAMT-(").append(iYearDebitAMT.toString()).append(")");
						sb.append(",iYearCreditAMT=iYearCreditAMT-(").append(iYearCreditAMT.toString()).append(")");
						
						sb.append(",iDebitAMT_F=iDebitAMT_F-(").append(debtf.toString()).append(")");
						sb.append(",iCreditAMT_F=iCreditAMT_F-(").append(creditf.toString()).append(")");
						sb.append(",iYearDebitAMT_F=iYearDebitAMT_F-(").append(iYearDebitAMT_F.toString()).append(")");
						sb.append(",iYearCreditAMT_F=iYearCreditAMT_F-(").append(iYearCreditAMT_F.toString()).append(")");

						sb.append(", iDebitQTY=iDebitQTY-(").append(debtqty.toString()).append(")");
						sb.append(", iCreditQTY=iCreditQTY-(").append(creditqty.toString()).append(")");
						sb.append(",iYearDebitQTY=iYearDebitQTY-(").append(iYearDebitQTY.toString()).append(")");
						sb.append(",iYearCreditQTY=iYearCreditQTY-(").append(iYearCreditQTY.toString()).append(")");
						
						sb.append(", iInitAMT=iInitAMT-(").append(iInitAMT.toString()).append(")");
						sb.append(", iInitAMT_F=iInitAMT_F-(").append(iInitAMT_F.toString()).append(")");
						sb.append(", iInitQTY=iInitQTY-(").append(iInitQTY.toString()).append(")");
						sb.append(",ctimestamp='").append(time).append("'");
						sb.append(" where iYear=").append(year).append(" and iMonth=").append(period);
						sb.append(" and cAcctGUID='").append(acctGUID).append("' and cCurGUID='").append(currencyId).append("' ");
						Eso eso=new Eso(sb.toString(), null);
						listSql.add(eso);
					
					}
				
				}
			
			// As in addGlAccount, the test uses the starting level, so each pass below level 1
			// moves up a parent.
			if((iLevel==1)){
	            	
			}else
				{
					cParentCurGUID=GlVoucherWriteUtils.getCurrencyId(cParentID);
					
					if(!cParentCurGUID.equals("")){
							if(!currencyId.equals(cParentCurGUID)){
								
								map2=GlVoucherWriteUtils.getCurMap(dbService, cParentCurGUID, year, period, cParent, GlVoucherWriteUtils.getFix(dbService, cParentCurGUID));
								if(map2==null||map2.isEmpty()){
									throw new BusinessException("外币科目【"+cCode+"】没有找到对应的汇率，请检查！");
								}
								
								String operator=(String)map2.get("cOperator");
								rate=(BigDecimal)map2.get("iCurRate");
								
								
								//根据上级币种,汇率得到上级的原币的发生类型的值
								if(operator.equals("*")){
									if(debt.compareTo(new BigDecimal(0))!=0){
										debtf = debt.divide(rate,curscale,RoundingMode.HALF_UP);
									}
	                            if(credit.compareTo(new BigDecimal(0))!=0){
		                                creditf = credit.divide(rate,curscale,RoundingMode.HALF_UP);
	                               }
								
								
								}else if(operator.equals("/")){
									if(debt.compareTo(new BigDecimal(0))!=0){
										debtf=debt.multiply(rate).setScale(curscale, RoundingMode.HALF_UP);
									}
									if(credit.compareTo(new BigDecimal(0))!=0){
										creditf=credit.multiply(rate).setScale(curscale, RoundingMode.HALF_UP);
									}
								}
								
								
								
								
								
								}
					
					
							
							
						}else{//没有外币
							debtf = debt;
							creditf = credit;
							iInitAMT_F = iInitAMT;
							iYearDebitAMT_F = iYearDebitAMT;
							iYearCreditAMT_F = iYearCreditAMT;
							}
						
						//切换到上级科目的币种和计量单位
						if(cParentCurGUID.equals("")){
							currencyId=GlVoucherWriteUtils.getCurrency();
						}else{
							currencyId=cParentCurGUID;
						}
						
						if(!cUOMGUID.equals(GlVoucherWriteUtils.getUnitId(cParentID))){
							
						}
						cUOMGUID=GlVoucherWriteUtils.getUnitId(cParentID);
						acctGUID=cParentID;
						
						map2=dbService.queryFirstRow("acountAd.kemu", new Object[]{acctGUID});
						if(map2!=null&&!map2.isEmpty()){
							cParentID=(String)map2.get("cParentID");
							}
				}
			
			// sb is emptied so that each pass builds its own update.
			sb.delete(0,sb.length());
			}	
			try{
				
				// All reductions for this row run together. Failures become CodeException ex017.
				dbService.executeAllEso(listSql);
				
				
	}catch(Exception e){e.printStackTrace();
		throw new CodeException("account_adjust.ex017",new String[]{});
		}
	}
}
	
	public static List<String> getListStr(String sourceStrIds){
		// Empty or null input returns null, not an empty list.
		if(AdjustUtil.IsNull(sourceStrIds).equals("")){
			return null;
		}else{
			List<String> listStr=new ArrayList<String>();
			String[] sourceIds=null;
			// Splitting happens only when a comma appears after the first character. Otherwise the
			// whole string is one item. Items keep any quotes and spaces, e.g. "'a','b'" gives 'a'
			// and 'b' with their quotes.
			if(sourceStrIds.indexOf(",")>0){
				sourceIds=sourceStrIds.split(",");
			}
			else{
				sourceIds = new String[1];
				sourceIds[0] = sourceStrIds;
			}
			if (sourceIds != null && sourceIds.length > 0) {
				for (String cGuid : sourceIds) {
					listStr.add(cGuid);
				}
			}
			sourceIds=null;
			return listStr;	
		}
	}
	
	
	
	public static void main(String[] args) {
		
		// Stripping single quotes turns "'111'" into "111", the same step applied to source ids
		// elsewhere in this class.
		String s1="'111'".replace("'", "");
		
		System.out.println("ss11="+s1);
	}
	
}
