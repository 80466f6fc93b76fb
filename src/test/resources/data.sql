-- 示例数据: 本期 2026 年 12 月; A1、A2 在 P1 下, 目标 D 在 P2 下, FD 在外币科目 FP 下
insert into GL_Period(iYear,iMonth,iClosed) values (2026,11,1),(2026,12,0);
insert into GL_Currency(cGUID,iHome,iFixRate,cOperator) values ('RMB',1,0,'*'),('USD',0,1,'*');
insert into GL_CurRate(cCurGUID,iYear,iMonth,iFixRate,iCurRate) values ('USD',2026,12,1,7);
insert into BD_ClassData(cGUID,cCode) values ('CD1','GL_Account');
insert into BD_CodeRule(cGUID,cClassDataGUID,iLevel,iLength) values ('R1','CD1',1,4),('R2','CD1',2,2),('R3','CD1',3,3);
insert into GL_Account(cGUID,cCode,cName,cFullName,iLevel,iBalanceDir,iLeaf,cParentID,cCurGUID,iAcctItem,cFullCode) values
	('P1','6602','管理费用','管理费用',1,1,0,null,null,0,'6602.'),
	('A1','660201','办公费','管理费用-办公费',2,1,1,'P1',null,1,'6602.01.'),
	('A2','660202','差旅费','管理费用-差旅费',2,1,1,'P1',null,0,'6602.02.'),
	('P2','6601','销售费用','销售费用',1,1,0,null,null,0,'6601.'),
	('D','660101','广告费','销售费用-广告费',2,1,1,'P2',null,0,'6601.01.'),
	('E','660102','运输费','销售费用-运输费',2,1,1,'P2',null,0,'6601.02.'),
	('G','660103','佣金','销售费用-佣金',2,2,1,'P2',null,0,'6601.03.'),
	('FP','1122','应收账款','应收账款',1,1,0,null,'USD',0,'1122.'),
	('FD','112201','外商','应收账款-外商',2,1,1,'FP',null,0,'1122.01.');
insert into GL_AccountLine(cGUID,cAcctGUID,cItemClassGUID) values ('L1','A1','DEPT'),('L2','A1','PERSON');
insert into GL_AssistBook(iYear,iMonth,cAcctGUID) values (2026,12,'A1');
insert into GL_AccountBook(cGUID,iYear,iMonth,cAcctGUID,cCurGUID,iInitAMT,iDebitAMT,iCreditAMT,iYearDebitAMT,iYearCreditAMT,iInitAMT_F,iDebitAMT_F,iCreditAMT_F,iYearDebitAMT_F,iYearCreditAMT_F) values
	('B0',2026,11,'A1','RMB',100,0,0,20,8,100,0,0,20,8),
	('B1',2026,12,'A1','RMB',100.25,10,4,30,12,100.25,10,4,30,12),
	('B2',2026,12,'A2','RMB',200.25,20,8,60,24,200.25,20,8,60,24),
	('B3',2026,12,'P1','RMB',300.5,30,12,90,36,300.5,30,12,90,36),
	('B4',2026,12,'E','RMB',50,5,2,15,6,50,5,2,15,6),
	('B5',2026,12,'P2','RMB',50,5,2,15,6,50,5,2,15,6);
insert into GL_VoucherType(cGUID,cCode) values ('VT','记');
insert into GL_Voucher(cGUID,cVouTypeGUID,cCode,iYear,iMonth) values ('V1','VT','0001',2026,12);
insert into GL_VoucherLine(cVouGUID,cAcctGUID) values ('V1','E');
